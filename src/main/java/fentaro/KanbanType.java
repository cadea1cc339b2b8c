/*
 * Lists the kanban variants that KanbanFlow reads from the type property to choose its icons, each
 * carrying a fixed code from 0 to 6 in declaration order.
 */
package fentaro;

enum KanbanType
{
  NO_KANBAN(0),
  KANBAN_WITHDRAWAL(1),
  KANBAN_PRODUCTION(2),
  KANBAN_SIGNAL(3),
  KANBAN_BATCH(4),
  KANBAN_WITHDRAWAL_BATCH(5),
  GOSEE(6);
  final int code;

  private static KanbanType[] copyValues()
  {
    return values().clone();
  }

  private static KanbanType byName(String name)
  {
    return Enum.valueOf(KanbanType.class, name);
  }

  KanbanType(int code)
  {
    this.code = code;
  }
}
