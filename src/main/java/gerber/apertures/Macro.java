package gerber.apertures;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * An instance of a macro definition. Its blocks are reduced to numbers once, in the constructor,
 * using this instance's arguments.
 */
public class Macro extends Aperture {
    /**
     * A macro may have arguments, indexed by $1-$x.
     */
    private ArrayList<String> arguments = new ArrayList<>();
    /**
     * The macro definition this aperture is an instance of.
     */
    private MacroDefinition macroDefinition;
    /**
     * Reduced macro definition blocks: expressions reduced to values; primitives prefaced with their code and their parameters stored in List<Double>.
     */
    private ArrayList<ArrayList<Double>> apertureInstanceBlocks = new ArrayList<>();

    /**
     * Blocks are reduced in definition order, so a variable assignment affects only later blocks.
     * Assignment blocks yield null and are not stored. With no modifiers, arguments start empty.
     */
    public Macro(MacroDefinition definition, String[] modifierValues) {
        if (modifierValues != null) {
            arguments.addAll(Arrays.asList(modifierValues));
        }
        macroDefinition = definition;
        ArrayList<String> rawBlocks = macroDefinition.getDefinitionBlocks();
        for (String block : rawBlocks) {
            ArrayList<Double> reducedBlock = getReducedBlock(block);
            if (reducedBlock != null) {
                apertureInstanceBlocks.add(reducedBlock);
            }
        }
    }

    public ArrayList<String> getArguments() {
        return arguments;
    }

    public ArrayList<ArrayList<Double>> getApertureInstanceBlocks() {
        return apertureInstanceBlocks;
    }

    /**
     * Parameters are 1-based: val(1) reads $1 from index 0. A number past the argument count
     * throws IndexOutOfBoundsException.
     */
    public double val(int variableNumber) {
        return Double.parseDouble(arguments.get(variableNumber - 1));
    }

    public String valString(int variableNumber) {
        return arguments.get(variableNumber - 1);
    }

    /**
     * Creates a "reduced macro instance block", which is a ArrayList<Double>
     * whose first element is the numeric code of a primitive and whose subsequent
     * values are the parameters of the primitive.
     *
     * @param block a string that is used as a template to create an instance of a
     * primitive macro.
     * @return "reduced macro instance block", which is a ArrayList<Double> whose
     * first element is the numeric code of a primitive and whose subsequent
     * values are the parameters of the primitive; null if the block is a
     * variable assignment.
     */
    ArrayList<Double> getReducedBlock(String block) {
        // Example with $1 = "0.5": "1,1,$1,0,0" reduces to [1.0, 1.0, 0.5, 0.0, 0.0].
        ArrayList<Double> reducedBlock = new ArrayList<>();
        String[] blockElements = block.split(",");

        for (String element : blockElements) {
            // An assignment such as "$3=$1x2" must be the block's only element, because
            // reducedBlock is null after it. With arguments ["0.5"], the list is padded and set to
            // ["0.5", "0", "1.0"].
            if (element.contains("=")) { //this is the case when an element assigns a value to a variable.
                String[] lhsRhs = element.split("=");
                double rhs = evaluateExpression(lhsRhs[1]);
                String varNumS = lhsRhs[0].substring(1); //strip $ symbol
                int varNum = Integer.valueOf(varNumS);
                while (arguments.size() < varNum) { //if this varNum hasn't been defined, set its assignment to "0".
                    arguments.add("0");
                }
                arguments.set(varNum - 1, BigDecimal.valueOf(rhs).toPlainString()); //plain notation: the expression tokenizer reads no exponent
                reducedBlock = null;
            } else if (element.contains("$") || element.contains("+") || element.contains("-")
                    || element.contains("x") || element.contains("X") || element.contains("/")) {   //this is when an element contains an expression or positional parameter
                double value = evaluateExpression(element);
                reducedBlock.add(value);
            } else { //it must be a standalone number
                if (element.endsWith(".")) { //fix for appended period "."
                    element = element.concat("0");
                }
                reducedBlock.add(Double.parseDouble(element));
            }
        }

        return reducedBlock;
    }

    double evaluateExpression(String exp) {
        if (arguments != null) {
            //modify exp replacing positional parameters with their respective values:
            int argLen = arguments.size();
            // Replaces from the highest index down, so "$12" is replaced whole before "$1" could
            // match its prefix.
            for (int i = argLen; i > 0; i--) {
                exp = exp.replaceAll("\\$" + String.valueOf(i), valString(i));
            }
        }

        ArrayList<String> expElements = breakExpressionIntoElements(exp);

        for (int i = 0; i < expElements.size(); i++) {
            String s = expElements.get(i);
            // A "$n" left after substitution names a parameter beyond the argument count.
            if (s.startsWith("$")) {
                //undefined positional parameters evaluate to 0
                expElements.set(i, "0");
            } else if (s.equals("-")) {
                /*a minus is a negation when it is the first element, follows
                 a "(", or follows a "x", "X" or "/" operator
                 */
                if (i != 0) {
                    // Wraps only the single next token: [a, x, -, b] becomes [a, x, (, 0, -, b,
                    // )], and i ends back on the "-".
                    if (expElements.get(i - 1).equals("x") || expElements.get(i - 1).equals("X") || expElements.get(i - 1).equals("/")) {
                        //wrap the negated operand as "(0-operand)":
                        expElements.add(i++, "(");
                        expElements.add(i++, "0");
                        i++;
                        i++;
                        expElements.add(i, ")");
                        i--;
                        i--;
                    } else if (expElements.get(i - 1).equals("(")) {
                        // "(-3" becomes "(0-3". i is advanced so it still points at the "-".
                        expElements.add(i++, "0");
                    }
                } else { //element at index 0 starts with "-"
                    // "-3" becomes "0-3", so the converter only sees a binary "-".
                    expElements.add(i++, "0");
                }

            } //end else ifs

        } //end for loop

        ArrayList<String> RPNString = toRPNString(expElements);

        double value = evaluateRPN(RPNString);

        return value;
    }

    /**
     * This is an RPN calc that takes an Arraylist containing tokens of numbers,
     * parantheses, and/or operators.
     * <p>
     * @param RPNList ArrayList of tokens of numbers, parantheses, and/or
     * operators
     * @return the result of the calculation.
     */
    private double evaluateRPN(ArrayList<String> RPNList) {
        String operatorString = "+-x/";
        int i = 0;
        // Scans left to right. An operator at i combines the two tokens before it; the three
        // tokens are replaced by the result at i - 2, and scanning resumes just after it.
        // ["2","3","+","4","x"] becomes ["5","4","x"], then ["20"]. The list is changed in place
        // and must be well formed, or i runs off its end.
        while (RPNList.size() > 1) {
            String s = RPNList.get(i);
            switch (s) {
                case "+":
                    double sum = Double.parseDouble(RPNList.get(i - 2)) + Double.parseDouble(RPNList.get(i - 1));
                    RPNList.remove(i);
                    RPNList.remove(i - 1);
                    RPNList.set(i - 2, String.valueOf(sum));
                    //set i back to the index of the new operand
                    i -= 2;
                    break;
                case "-":
                    double diff = Double.parseDouble(RPNList.get(i - 2)) - Double.parseDouble(RPNList.get(i - 1));
                    RPNList.remove(i);
                    RPNList.remove(i - 1);
                    RPNList.set(i - 2, String.valueOf(diff));
                    i -= 2;
                    break;
                case "X":
                case "x":
                    double product = Double.parseDouble(RPNList.get(i - 2)) * Double.parseDouble(RPNList.get(i - 1));
                    RPNList.remove(i);
                    RPNList.remove(i - 1);
                    RPNList.set(i - 2, String.valueOf(product));
                    i -= 2;
                    break;
                case "/":
                    double quotient = Double.parseDouble(RPNList.get(i - 2)) / Double.parseDouble(RPNList.get(i - 1));
                    RPNList.remove(i);
                    RPNList.remove(i - 1);
                    RPNList.set(i - 2, String.valueOf(quotient));
                    i -= 2;
                    break;
            }
            i++;
        }

        return Double.parseDouble(RPNList.get(0));
    }

    /**
     * Splits "1.5x$2" into ["1.5", "x", "$2"]. Operators and parentheses are single tokens. Any
     * other character starts a token that continues over digits and '.'.
     */
    ArrayList<String> breakExpressionIntoElements(String expression) {
        ArrayList<String> elements = new ArrayList<>();
        char[] charArray = expression.toCharArray();
        int len = charArray.length;
        char c;
        int i = 0;
        while (i < len) {
            c = charArray[i];
            if (c == '(' || c == ')' || c == '+' || c == '-'
                    || c == 'x' || c == 'X' || c == '/') {
                elements.add(String.valueOf(c));
                i++;
            } else {
                //c is part of a non-operator string, so continue to read until a non-numeric or decimal char is read:
                String numS = String.valueOf(c);
                if (i == charArray.length - 1) { //this char is the last char, so just add it.
                    elements.add(numS);
                    break;  //break out of the loop
                } else {
                    do {
                        c = charArray[++i];
                        if ((c >= '0' && c <= '9') || c == '.') {  //c is part of a number
                            numS = numS.concat(String.valueOf(c));
                        } else {    //c ends the number; it is read again by the outer loop
                            elements.add(numS);
                            break;  //break out of the do-while loop
                        }
                    } while (i < charArray.length - 1 && ((c >= '0' && c <= '9') || c == '.'));

                    // The do-while exits without adding when it reaches the last index on a number
                    // character, so that final token is added here.
                    if (i == charArray.length - 1 && !"+-xX/()".contains(String.valueOf(c))) {   //account for end of char array
                        elements.add(numS);
                        i++; //increment i to end the loop
                    }
                }
            }
        }
        return elements;
    }

    /**
     * Shunting-yard conversion: "2+3x4" gives ["2", "3", "4", "x", "+"], and "2x3+4" gives ["2",
     * "3", "x", "4", "+"].
     */
    ArrayList<String> toRPNString(ArrayList<String> expElements) {
        ArrayList<String> RPNString = new ArrayList<>();
        ArrayList<String> operatorStack = new ArrayList<>();
        String symbolString = "()+-xX/";
        for (String e : expElements) {
            if (symbolString.contains(e)) {
                if (operatorStack.isEmpty()) {
                    operatorStack.add(e);
                } else {
                    switch (e) {
                        case "x":
                        case "X":
                        case "/":
                            do {
                                String op = operatorStack.get(operatorStack.size() - 1);
                                if ("(".equals(op) || (!"x".equals(op) && !"/".equals(op))) {
                                    operatorStack.add(e);
                                    break;
                                } else {
                                    RPNString.add(op);
                                    operatorStack.remove(operatorStack.size() - 1);
                                }
                            } while (!operatorStack.isEmpty());
                            // Pushes e only when popping emptied the stack; the break path has
                            // already pushed it.
                            if (operatorStack.isEmpty()) {
                                operatorStack.add(e);
                            }
                            break;
                        case "+":
                        case "-":
                            // "+" and "-" pop every operator back to the nearest "(", since
                            // nothing ranks lower.
                            do {
                                String op = operatorStack.get(operatorStack.size() - 1);
                                if ("(".equals(op)) {
                                    operatorStack.add(e);
                                    break;
                                } else {
                                    RPNString.add(op);
                                    operatorStack.remove(operatorStack.size() - 1);
                                }
                            } while (!operatorStack.isEmpty());
                            if (operatorStack.isEmpty()) {
                                operatorStack.add(e);
                            }
                            break;
                        case "(":
                            operatorStack.add(e);
                            break;
                        case ")":
                            // Pops to the matching "(" and drops it. A ")" without one throws.
                            String op = operatorStack.get(operatorStack.size() - 1);
                            while (!op.equals("(")) {
                                RPNString.add(op);
                                operatorStack.remove(operatorStack.size() - 1);
                                op = operatorStack.get(operatorStack.size() - 1);
                            }
                            operatorStack.remove(operatorStack.size() - 1);
                            break;
                    }
                }
            } else {
                if (e.endsWith(".")) { //fix for appended period "."
                    e = e.concat("0");
                }
                RPNString.add(e);
            }
        } //end for

        //pop operators off stack until empty:
        while (operatorStack.size() > 0) {
            RPNString.add(operatorStack.get(operatorStack.size() - 1));
            operatorStack.remove(operatorStack.size() - 1);
        }

        return RPNString;
    }
}
