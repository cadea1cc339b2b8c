package fentaro;

final class ConnectorFilter extends BooleanPredicate {
  final byte mode;
  final PropertyReader startFilter;
  final PropertyReader endFilter;
  final NodeMap ignoredSet;
  final BoundsAligner owner;
  
  ConnectorFilter(BoundsAligner owner, byte mode, PropertyReader startFilter, PropertyReader endFilter, NodeMap ignoredSet) {
    super();
	this.owner = owner;
    this.mode = mode;
    this.startFilter = startFilter;
    this.endFilter = endFilter;
    this.ignoredSet = ignoredSet;
  }
  
  @Override
  public final boolean getBoolean(Object suspect) {
    // reject non-selected edges if asked to
    if(mode == 2 && !startFilter.getBoolean((Edge)suspect)) {
      return false;
    }
    
    // mode 4: accept only edges with an end node accepted by endFilter
    if(mode == 4) {
      if(!endFilter.getBoolean(((Edge)suspect).source) && !endFilter.getBoolean(((Edge)suspect).target)) {
        return false;
      }
    }
    else { // otherwise reject edges whose source is ignored
      if(ignoredSet.getBoolean(((Edge)suspect).source)) {
        return false;
      }
    }
    return true;
  }
}
