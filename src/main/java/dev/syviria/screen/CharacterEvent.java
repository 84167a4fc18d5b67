package dev.syviria.screen;

/**
 * Text-edit event: a typed character and the active key modifiers.
 */
record CharacterEvent(char character, int modifiers) {

    /** The typed character as a string. */
    String codepointAsString() {
        // Holds one UTF-16 unit; a character outside the BMP cannot fit in one char.
        return Character.toString(character);
    }
}
