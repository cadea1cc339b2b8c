package fentaro;

public final class FaceData extends NodeState3
  { 
  /**
   * One field serves three roles, a payload list, a redirect target or an owned list, so each
   * setter overwrites the others.
   */
  Object payload;
  Edge previous;
  Edge next;
  ListNode2 link;

  public boolean tagged;

  boolean locked;
 
  public boolean seen;

  public boolean done;

  boolean split;

  // Enabled indicates whether payload holds an edge list.
  boolean enabled;

  // Marked indicates whether payload holds a redirect target edge.
  boolean marked;

  // Owned indicates whether payload holds an owned edge list.
  boolean owned;

  int count = 0;

  private FaceData()
    {
    }

  FaceData(byte b)
    {
    this();
    }
  } // FaceData
