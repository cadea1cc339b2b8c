package fentaro;

// Empty marker class.
final class Sentinel
{}
