/*
 * Has no fields and only a constructor without arguments; instances differ only by identity.
 */
package fentaro;

/**
 * Post processing step the BPMN layouter hands to its hierarchic core (setPostProcessor). The core
 * keeps it with its other phases; it carries no settings of its own.
 */
final class PostProcessor {

    PostProcessor() {
    }
}
