package fentaro;

/**
 * An operation that can be executed, rolled back and committed.
 */
public interface Undoable {

  /**
   * Executes the operation.
   */
  public void execute();

  /**
   * Reverts the changes made by this operation.
   */
  public void rollback();

  /**
   * Commits the changes made by this operation.
   */
  public void commit();
}
// EOF
