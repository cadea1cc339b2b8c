package fentaro;

/**
 * A structure for a pair of ConflictDetection entries.
 * @see fentaro.ConflictDetector
 */
final class ArgPair {
  ConflictEntry first, second;
  final ConflictDetector owner;
  
  /**
   * Pairs are unordered: (a, b) equals (b, a) by entry index. The XOR of the index hash codes
   * gives both orders the same hash.
   */
  public ArgPair(ConflictDetector owner, ConflictEntry a, ConflictEntry b) {
    this.owner = owner;
    first = a; second = b;
  }
  
  @Override
  public final boolean equals(Object o) {
    if(o instanceof ArgPair) {
      ArgPair pair = (ArgPair)o;
      if((first.index == pair.first.index && second.index == pair.second.index) ||
         (first.index == pair.second.index && second.index == pair.first.index) ) {
        return true;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }
  
  @Override
  public final int hashCode() {
    // symmetric in both entries, matching equals
    return first.hashCode() ^ second.hashCode();
  }
  
}
