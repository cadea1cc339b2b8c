/*
 * Plain holder of two package-visible fields, checker and pending, with no logic of its own.
 */
package fentaro;

/**
 * Shared state of the stages that size group nodes by their children: the adjacency index and the
 * group nodes bottom-up.
 */
final class ModelSetup {
    AdjacencyIndex checker;
    NodeList pending;
}
