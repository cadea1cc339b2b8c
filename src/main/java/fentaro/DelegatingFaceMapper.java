package fentaro;

//
// A FaceMapper implementation that just delegates.
//
final class DelegatingFaceMapper implements FaceMapper
{
  //
  // The delegate object.
  //
  final FaceMapDelegate delegate;

  //
  // Private constructor.
  // 
  private DelegatingFaceMapper(final FaceMapDelegate delegate)
  {
    // The delegate is stored as given, with no null check.
    super();            // this is actually redundant, I know.

    // Register the delegate object.
    this.delegate=delegate;
  }

  //
  // Map an edge by means of the delegate.
  //
  @Override
  public final Edge map(final Edge what)
  {
    // Whatever the delegate returns, including null, is returned unchanged; a null delegate makes
    // this throw NullPointerException.
    return delegate.mapEdge(what);
  }
}
// end of DelegatingFaceMapper
