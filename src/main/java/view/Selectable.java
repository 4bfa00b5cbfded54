package view;

/**
 * Handles the state of whether an artwork layer view is selected
 * right now or not
 */
public interface Selectable {

    /**
     * Displays the view differently in the selected state than
     * in the unselected state
     * @param state true for selectedState, false for unselected
     */
    public void displayAsSelected(boolean state);
    /**
     * Sets whether this view is selected; true selects it, false deselects it.
     */
    public void setSelected(boolean state);

}
