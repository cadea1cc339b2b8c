package fentaro;

/**
 * Declares no members. Being package-private, it is visible only within fentaro.
 */
final class LayoutConstants2 {
}
