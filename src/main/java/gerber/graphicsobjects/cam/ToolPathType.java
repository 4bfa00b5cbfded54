/*
 * Selects whether tool path pieces are joined by lines or arcs.
 */
package gerber.graphicsobjects.cam;

public enum ToolPathType {
	JOIN_WITH_LINES, JOIN_WITH_ARCS 
}
