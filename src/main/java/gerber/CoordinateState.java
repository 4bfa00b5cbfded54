package gerber;

//The coordinate currently being read from a coordinate string
enum CoordinateState {

    /**
     * Which coordinate the characters after a letter are appended to.
     */
    X,
    Y,
    I,
    J;

}
