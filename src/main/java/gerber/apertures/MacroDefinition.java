/*
 * Holds an aperture macro template: the first block is taken as the name, and the remaining
 * blocks, kept in order, form the definition.
 */
package gerber.apertures;

import java.util.ArrayList;

public class MacroDefinition {
    /**
     * The macro definition blocks, without the name block.
     */
    private ArrayList<String> definitionBlocks = new ArrayList<>();
    private String name;

    /**
     * An empty array throws here. Any later block whose text equals the name is dropped as well.
     */
    public MacroDefinition(String[] blocks) {
        name = blocks[0];
        for (String s : blocks) {
            if (!s.equals(name)) {
                definitionBlocks.add(s);
            }
        }
    }

    public String getName() {
        return name;
    }

    public ArrayList<String> getDefinitionBlocks() {
        return definitionBlocks;
    }
}
