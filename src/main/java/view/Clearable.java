/*
 * Declares one operation that implementers use to clear their popup fields.
 */
package view;

public interface Clearable {
    
    public void clearPopupFields();

}
