/*
 * Declares a public class with no fields, constructors or methods.
 */
package view.popup;

public class MessagePopup{
}
