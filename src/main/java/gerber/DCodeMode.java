package gerber;

/**
 * The last D-code used; coordinates without a D-code repeat it.
 */
enum DCodeMode {
    /**
     * The modes which dictate how coordinates without a D-code are handled
     *
     */
    D01, D02, D03;

}
