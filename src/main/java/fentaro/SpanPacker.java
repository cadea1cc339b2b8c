/*
 * Stacks one-dimensional spans along x against two step profiles, recording a vertical mark for
 * each span and the largest offset the stacks need. Callers register spans with addEntry or into
 * groups. computeLayout then folds each group into one summary entry, sorts all entries and builds
 * lowerProfile and upperProfile from the optional leftIndex and rightIndex. placeItem drops each
 * entry onto a profile at the lowest level clear of what it overlaps and splices it in; type 3
 * entries go onto the lower profile mirrored. computeMinDistance measures the gap between two
 * profiles, and getOffsetOf reads marks back.
 */
package fentaro;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Packs one-dimensional intervals along the x axis, stacking them against a lower and an upper profile.
 */
final class SpanPacker {
    /**
     * minLimit is the level the upper profile falls back to, and maxValue, negated, is the lower
     * profile's; defaultGap is the gap addWithDefaultGap and addToGroup pass for new entries.
     */
    private double minLimit = -Double.MAX_VALUE, maxValue = Double.MAX_VALUE, defaultGap = 10;

    /**
     * groupsByKey maps a group key to its list of member entries; entriesByKey maps a key, or
     * after computeLayout a group list itself, to its SweepEvent7.
     */
    private Map groupsByKey = new HashMap(), entriesByKey;
    /**
     * groups keeps group lists in creation order; fixedEntries holds entries of type 3 and
     * floatingEntries every other type.
     */
    private List groups = new ArrayList(), fixedEntries, floatingEntries;
    /**
     * Maps an item added to a group to that group's list, so findEntry can fall back to the
     * group's summary entry.
     */
    private Map groupByItem = new HashMap();
    /**
     * Every key registered by addEntry, plus the payloads of group members gathered when groups
     * are summarised.
     */
    private Set keys = new HashSet();

    /**
     * Optional boundary whose vertices seed the lower profile with negated bounds; shiftAll also
     * shifts it.
     */
    Interval leftIndex;

    /**
     * Optional boundary whose vertices seed the upper profile with their bounds as they are.
     */
    Interval rightIndex;
    /**
     * offset is the height given to every seeded profile point; maxExtent is the highest mark
     * placed, set to -1 by reset.
     */
    private double offset, maxExtent;
    private double defaultSpacing = 10;
    private boolean compacting = true;

    /**
     * Distance within which a neighbouring profile point with a different flag also counts as an
     * obstacle in placeItem.
     */
    private double minGap = 1;
    /**
     * With compacting on, spans shorter than this get a NaN mark and stay out of the profile.
     */
    private double tolerance = 0.5;
    /**
     * Largest of mark - minValue seen in placeItem and the distances from computeMinDistance; only
     * reset lowers it.
     */
    double totalOffset;
    /**
     * Returned by getOffsetOf for entries whose mark is NaN; it is 0.0 until clearDefaultValue
     * sets NaN.
     */
    double defaultValue;
    Comparator comparator;
    /**
     * When step > 0, placeItem snaps levels up to origin + k * step.
     */
    double step, origin;

    /**
     * When true, computeLayout checks both sorted arrays with checkSorted.
     */
    private static final boolean verifyOrder = false;
    private Comparator sortComparator;
    /**
     * Sorted snapshots of fixedEntries and floatingEntries built by computeLayout; the pack
     * methods iterate these.
     */
    SweepEvent7[] fixedArray, floatingArray;
    /**
     * Step profiles of Coordinate points in ascending x; the lower one stores levels negated, so
     * both grow toward positive y during placement.
     */
    LinkedNodeList lowerProfile, upperProfile;
    /**
     * Smallest start and largest end over all entries; the profiles are padded out to this range.
     */
    private double minStart, maxEnd;

    private double getStep() {
        return step;
    }

    private void setStep(double step) {
        this.step = step;
    }


    private double getOrigin() {
        return origin;
    }

    private void setOrigin(double origin) {
        this.origin = origin;
    }

    public SpanPacker() {
        entriesByKey = new HashMap(11);
        fixedEntries = new ArrayList(62);
        floatingEntries = new ArrayList(62);
    }

    private Comparator getComparator() {
        return comparator;
    }

    private void setComparator(Comparator comparator) {
        this.comparator = comparator;
    }

    private void setMinLimit(double minLimit) {
        this.minLimit = minLimit;
    }

    /**
     * Clears all registrations and running totals so a new layout can start; profiles, arrays,
     * leftIndex, rightIndex and settings are kept.
     */
    public final void reset() {
        totalOffset = offset = 0;
        keys.clear();
        groupByItem.clear();
        groups.clear();
        groupsByKey.clear();
        entriesByKey.clear();
        fixedEntries.clear();
        floatingEntries.clear();
        maxExtent = -1;
    }

    /**
     * Makes getOffsetOf return NaN for compacted entries instead of the field's initial 0.
     */
    private void clearDefaultValue() {
        defaultValue = Double.NaN;
    }

    private double getDefaultValue() {
        return defaultValue;
    }

    private void setOffset(double offset) {
        this.offset = offset;
    }

    private double getOffset() {
        return offset;
    }

    private void setLeftIndex(Interval index) {
        leftIndex = index;
    }

    private void setRightIndex(Interval index) {
        rightIndex = index;
    }

    private Interval getLeftIndex() {
        return leftIndex;
    }

    private Interval getRightIndex() {
        return rightIndex;
    }

    private void addWithDefaultGap(Object key, double value, boolean visited, double value2, boolean endClosed) {
        addEntry(key, defaultGap, value, visited, value2, endClosed);
    }

    /**
     * Runs addEntry, then overwrites visited with visitedFlag, which packBothSides reads to route
     * the entry through its second phase.
     */
    private SweepEvent7 addWithFlag(Object key, double gap, double value, boolean visited, double value2, boolean endClosed, boolean visitedFlag) {
        SweepEvent7 entry;
        entry = addEntry(key, gap, value, visited, value2, endClosed);
        entry.visited = visitedFlag;
        return entry;
    }

    /**
     * Registers a span under key; a repeated key replaces the earlier entry in entriesByKey, while
     * the earlier entry stays in fixedEntries or floatingEntries.
     */
    public final SweepEvent7 addEntry(Object key, double gap, double value, boolean visited, double value2, boolean endClosed) {
        SweepEvent7 entry;
        // Endpoints are ordered so the entry runs from the smaller value to the larger, each flag
        // moving with its value; (8, true, 3, false) becomes start 3 with false and end 8 with
        // true.
        if (value > value2) {
            entry = SweepEvent7.create(key, 0, gap, value2, endClosed, value, visited);
        } else {
            entry = SweepEvent7.create(key, 0, gap, value, visited, value2, endClosed);
        }
        entriesByKey.put(key, entry);
        // SweepEvent7.create sets the type from the two flags; type 3 goes to the fixed list,
        // which the pack methods place on the lower profile.
        if (entry.type == 3) {
            fixedEntries.add(entry);
        } else {
            floatingEntries.add(entry);
        }
        keys.add(key);
        return entry;
    }

    /**
     * Adds a member to the group list for groupKey, creating the list on first use; members are
     * not put in entriesByKey, so they get no mark of their own and share the group summary's.
     */
    private SweepEvent7 addToGroup(Object key, Object groupKey, double minX, boolean minXClosed, double maxX, boolean maxXClosed) {
        LinkedNodeList group = (LinkedNodeList) groupsByKey.get(groupKey);
        if (group == null) {
            group = new LinkedNodeList();
            groupsByKey.put(groupKey, group);
            groups.add(group);
        }
        SweepEvent7 entry = SweepEvent7.create(key, 0, defaultGap, minX, minXClosed, maxX, maxXClosed);
        group.add(entry);
        groupByItem.put(key, group);
        return entry;
    }

    /**
     * Same as addToGroup but with the caller's gap instead of defaultGap.
     */
    private SweepEvent7 addToGroupRange(Object key, Object groupKey, double gap, double minX, boolean minXClosed, double maxX, boolean maxXClosed) {
        LinkedNodeList group = (LinkedNodeList) groupsByKey.get(groupKey);
        if (group == null) {
            group = new LinkedNodeList();
            groupsByKey.put(groupKey, group);
            groups.add(group);
        }
        SweepEvent7 entry = SweepEvent7.create(key, 0, gap, minX, minXClosed, maxX, maxXClosed);
        group.add(entry);
        groupByItem.put(key, group);
        return entry;
    }

    private Iterator keyIterator() {
        return keys.iterator();
    }

    private boolean containsKey(Object key) {
        return keys.contains(key);
    }

    /**
     * True once a summary entry exists for the group registered under key; false for plain entries
     * and before computeLayout has run.
     */
    private boolean isPlaced(Object key) {
        Object group = groupsByKey.get(key);
        if (group != null && entriesByKey.containsKey(group)) {
            return true;
        }
        return false;
    }

    /**
     * Must run after all entries are added and before placement; the pack methods call it
     * themselves. Each call appends group summaries to the entry lists again, and reset is what
     * empties those lists.
     */
    public final void computeLayout() {
        if (groupsByKey.size() > 0) {
            for (int groupIndex = groups.size() - 1; groupIndex >= 0; groupIndex--) {
                double groupMin = Double.MAX_VALUE;
                double groupMax = -Double.MAX_VALUE;
                double groupMaxValue = -Double.MAX_VALUE;
                double groupMinValue = Double.MAX_VALUE;
                boolean groupFlagStart = true;
                boolean groupFlagEnd = true;
                LinkedNodeList group = (LinkedNodeList) groups.get(groupIndex);
                double maxHalfWidth = 0;
                double maxHeight = 0;
                ListNode2 node = group.head;
                while (node != null) {
                    SweepEvent7 entry = (SweepEvent7) node.value;
                    groupMaxValue = Math.max(groupMaxValue, entry.maxValue);
                    groupMinValue = Math.min(groupMinValue, entry.minValue);
                    maxHalfWidth = Math.max(maxHalfWidth, entry.halfWidth);
                    maxHeight = Math.max(maxHeight, entry.center);
                    // The extreme start and end decide the summary's flags: type 0 or 2 reads as a
                    // set start flag and 0 or 1 as a set end flag, so a group whose leftmost
                    // member has type 1 gets a clear start flag.
                    if (entry.start < groupMin) {
                        groupMin = entry.start;
                        groupFlagStart = entry.type == 2 || entry.type == 0;
                    }
                    if (entry.end > groupMax) {
                        groupMax = entry.end;
                        groupFlagEnd = entry.type == 1 || entry.type == 0;
                    }
                    // Member payloads join keys so containsKey and keyIterator see them.
                    keys.add(entry.payload);
                    node = node.next;
                }
                // The summary is keyed by the group list itself, gets twice the widest member
                // halfWidth and the largest member center, and spans from the smallest start to
                // the largest end.
                SweepEvent7 entry = SweepEvent7.create(group, 2 * maxHalfWidth, maxHeight, groupMin, groupFlagStart, groupMax, groupFlagEnd);
                // The value range covers all members; ranges [2,5] and [4,9] give [2,9].
                entry.maxValue = groupMaxValue;
                entry.minValue = groupMinValue;
                entriesByKey.put(group, entry);
                if (entry.type == 3) {
                    fixedEntries.add(entry);
                } else {
                    floatingEntries.add(entry);
                }
            }
        }
        // With no entries at all, minStart and maxEnd stay at Double.MAX_VALUE and
        // -Double.MAX_VALUE.
        fixedArray = new SweepEvent7[fixedEntries.size()];
        floatingArray = new SweepEvent7[floatingEntries.size()];
        minStart = Double.MAX_VALUE;
        maxEnd = -Double.MAX_VALUE;
        for (int i = fixedEntries.size() - 1; i >= 0; i--) {
            SweepEvent7 entry = (SweepEvent7) fixedEntries.get(i);
            maxEnd = Math.max(maxEnd, entry.end);
            minStart = Math.min(minStart, entry.start);
            fixedArray[i] = entry;
        }
        for (int i = floatingEntries.size() - 1; i >= 0; i--) {
            SweepEvent7 entry = (SweepEvent7) floatingEntries.get(i);
            maxEnd = Math.max(maxEnd, entry.end);
            minStart = Math.min(minStart, entry.start);
            floatingArray[i] = entry;
        }
        // Both arrays sort with the same comparator wrapping the caller's comparator, and every
        // pack method places entries in this order or its reverse.
        sortComparator = new IntervalComparator2(comparator);
        Comparisons.sort(fixedArray, sortComparator);
        Comparisons.sort(floatingArray, sortComparator);
        if (verifyOrder) {
            checkSorted(fixedArray, sortComparator);
            checkSorted(floatingArray, sortComparator);
        }

        // Each leftIndex vertex becomes a point with y = -bound, or -maxValue where the bound is
        // Double.MAX_VALUE; points at minStart and maxEnd with y = -maxValue pad the range the
        // index leaves uncovered. Without leftIndex only those two points exist.
        lowerProfile = new LinkedNodeList();
        if (leftIndex != null) {
            Vertex firstVertex = leftIndex.first();
            if (leftIndex.getPosition(firstVertex) > minStart) {
                lowerProfile.addFirst(new Coordinate(minStart, -maxValue, 0, offset, false));
            }
            Vertex vertex = leftIndex.first();
            while (vertex != null) {
                double vertexBound = leftIndex.getBound(vertex);
                double vertexPos = leftIndex.getPosition(vertex);
                lowerProfile.addLast(new Coordinate(vertexPos, vertexBound == Double.MAX_VALUE ? -maxValue : -vertexBound, 0, offset, false));
                vertex = leftIndex.next(vertex);
            }
            Vertex lastVertex = leftIndex.last();
            if (leftIndex.getPosition(lastVertex) < maxEnd) {
                lowerProfile.addLast(new Coordinate(maxEnd, -maxValue, 0, offset, false));
            }
        } else {
            lowerProfile.addFirst(new Coordinate(minStart, -maxValue, 0, offset, false));
            lowerProfile.addLast(new Coordinate(maxEnd, -maxValue, 0, offset, false));
        }
        // Built like the lower profile from rightIndex, keeping bounds unnegated and using
        // minLimit where a bound is -Double.MAX_VALUE; the trailing pad point, and both points
        // when rightIndex is null, carry a true flag.
        upperProfile = new LinkedNodeList();

        if (rightIndex != null) {
            Vertex firstRight = rightIndex.first();
            if (rightIndex.getPosition(firstRight) > minStart) {
                upperProfile.addFirst(new Coordinate(minStart, minLimit, 0, offset, false));
            }
            Vertex rightVertex = rightIndex.first();
            while (rightVertex != null) {
                double rightBound = rightIndex.getBound(rightVertex);
                double rightPos = rightIndex.getPosition(rightVertex);
                upperProfile.addLast(new Coordinate(rightPos, rightBound == -Double.MAX_VALUE ? minLimit : rightBound, 0, offset, false));
                rightVertex = rightIndex.next(rightVertex);
            }
            Vertex lastRight = rightIndex.last();
            if (rightIndex.getPosition(lastRight) < maxEnd) {
                upperProfile.addLast(new Coordinate(maxEnd, minLimit, 0, offset, true));
            }
        } else {
            upperProfile.addFirst(new Coordinate(minStart, minLimit, 0, offset, true));
            upperProfile.addLast(new Coordinate(maxEnd, minLimit, 0, offset, true));
        }
    }

    /**
     * Throws if any later element compares less than an earlier one; the check is quadratic in the
     * array length.
     */
    private static void checkSorted(Object[] array, Comparator comp) {
        for (int i = 0; i < array.length; i++) {
            Object current = array[i];
            for (int j = i; j < array.length; j++) {
                if (comp.compare(current, array[j]) > 0) {
                    throw new InternalError("WooHaa!");
                }
            }
        }
    }

    /**
     * Rebuilds both profiles as the end of computeLayout does, reusing minStart, maxEnd, offset
     * and the indexes, so computeLayout must have run first; placed entries leave the profiles but
     * keep their marks.
     */
    private void buildProfiles() {
        lowerProfile = new LinkedNodeList();
        if (leftIndex != null) {
            Vertex firstVertex = leftIndex.first();
            if (leftIndex.getPosition(firstVertex) > minStart) {
                lowerProfile.addFirst(new Coordinate(minStart, -maxValue, 0, offset, false));
            }
            Vertex vertex = leftIndex.first();
            while (vertex != null) {
                double vertexBound = leftIndex.getBound(vertex);
                double vertexPos = leftIndex.getPosition(vertex);
                lowerProfile.addLast(new Coordinate(vertexPos, vertexBound == Double.MAX_VALUE ? -maxValue : -vertexBound, 0, offset, false));
                vertex = leftIndex.next(vertex);
            }
            Vertex lastVertex = leftIndex.last();
            if (leftIndex.getPosition(lastVertex) < maxEnd) {
                lowerProfile.addLast(new Coordinate(maxEnd, -maxValue, 0, offset, false));
            }
        } else {
            lowerProfile.addFirst(new Coordinate(minStart, -maxValue, 0, offset, false));
            lowerProfile.addLast(new Coordinate(maxEnd, -maxValue, 0, offset, false));
        }

        upperProfile = new LinkedNodeList();
        if (rightIndex != null) {
            Vertex firstRight = rightIndex.first();
            if (rightIndex.getPosition(firstRight) > minStart) {
                upperProfile.addFirst(new Coordinate(minStart, minLimit, 0, offset, false));
            }
            Vertex rightVertex = rightIndex.first();
            while (rightVertex != null) {
                double rightBound = rightIndex.getBound(rightVertex);
                double rightPos = rightIndex.getPosition(rightVertex);
                upperProfile.addLast(new Coordinate(rightPos, rightBound == -Double.MAX_VALUE ? minLimit : rightBound, 0, offset, false));
                rightVertex = rightIndex.next(rightVertex);
            }
            Vertex lastRight = rightIndex.last();
            if (rightIndex.getPosition(lastRight) < maxEnd) {
                upperProfile.addLast(new Coordinate(maxEnd, minLimit, 0, offset, true));
            }
        } else {
            upperProfile.addFirst(new Coordinate(minStart, minLimit, 0, offset, true));
            upperProfile.addLast(new Coordinate(maxEnd, minLimit, 0, offset, true));
        }
    }

    /**
     * Walks both profiles in x order like a merge and returns minus the largest max(heightA,
     * heightB) - separation over the visited point pairs.
     */
    private static double computeSeparation(LinkedNodeList nodesA, LinkedNodeList nodesB) {
        double maxDelta = -Double.MAX_VALUE;
        ListNode2 nodeA = nodesA.head;
        ListNode2 nodeB = nodesB.head;
        // The list whose next point has the smaller x advances, B on ties; once one list is on its
        // last point the other keeps advancing, B first.
        while (nodeA != null && nodeB != null) {
            Coordinate coordA = (Coordinate) nodeA.value;
            Coordinate coordB = (Coordinate) nodeB.value;
            // A at y 5 with width 2 and B at y -20 with width 3 give -(-17) - 7 = 10; with heights
            // 4 and 1 the candidate is 4 - 10 = -6.
            double separation = -(coordB.y + coordB.width) - (coordA.y + coordA.width);
            maxDelta = Math.max(maxDelta, Math.max(coordA.height, coordB.height) - separation);
            if (nodeA.next != null && nodeB.next != null) {
                if (((Coordinate) nodeA.next.value).x < ((Coordinate) nodeB.next.value).x) {
                    nodeA = nodeA.next;
                } else {
                    nodeB = nodeB.next;
                }
            } else {
                if (nodeB.next != null) {
                    nodeB = nodeB.next;
                } else if (nodeA.next != null) nodeA = nodeA.next;
                else break;
            }
        }
        return -maxDelta;
    }

    /**
     * Same walk as computeSeparation, but returns the larger of totalOffset and the largest
     * candidate, so the result never drops below totalOffset.
     */
    public final double computeMinDistance(LinkedNodeList nodesA, LinkedNodeList nodesB) {
        double result = totalOffset;
        double maxDelta = -Double.MAX_VALUE;
        ListNode2 nodeA = nodesA.head;
        ListNode2 nodeB = nodesB.head;
        while (nodeA != null && nodeB != null) {
            Coordinate coordA = (Coordinate) nodeA.value;
            Coordinate coordB = (Coordinate) nodeB.value;
            double separation = -(coordB.y + coordB.width) - (coordA.y + coordA.width);
            maxDelta = Math.max(maxDelta, Math.max(coordA.height, coordB.height) - separation);
            if (nodeA.next != null && nodeB.next != null) {
                if (((Coordinate) nodeA.next.value).x < ((Coordinate) nodeB.next.value).x) {
                    nodeA = nodeA.next;
                } else {
                    nodeB = nodeB.next;
                }
            } else {
                if (nodeB.next != null) {
                    nodeB = nodeB.next;
                } else if (nodeA.next != null) nodeA = nodeA.next;
                else break;
            }
        }
        // -(-maxDelta) is maxDelta; totalOffset 3 and maxDelta -6 give 3.
        result = Math.max(result, -(-maxDelta));
        // Only reached when totalOffset and maxDelta are both -Double.MAX_VALUE; the result is
        // then 0.
        if (result == -Double.MAX_VALUE) result = 0;
        return result;
    }

    /**
     * With either flag set, the floating entries whose type matches the flag pair go onto the
     * upper profile; with neither, every fixed entry goes onto the lower profile mirrored.
     * computeLayout must have run.
     */
    private void packSide(boolean sideX, boolean sideY) {
        if (sideX || sideY) {
            // (true,true) selects type 0, (true,false) type 2 and (false,true) type 1, matching
            // how the group code reads start and end flags.
            int targetType = sideX ? (sideY ? 0 : 2) : (sideY ? 1 : 3);
            for (int i = 0; i < floatingArray.length; i++) {
                if (floatingArray[i].type == targetType) {
                    placeItem(upperProfile, floatingArray[i], 0, false);
                }
            }
        } else {
            for (int i = 0; i < fixedArray.length; i++) {
                SweepEvent7 entry = fixedArray[i];
                double oldMax = entry.maxValue;
                double oldMin = entry.minValue;
                // The value range is negated and swapped for the mirrored profile, so [2,5]
                // becomes [-5,-2] and the floor in placeItem becomes -2.
                entry.minValue = -oldMax;
                entry.maxValue = -oldMin;
                placeItem(lowerProfile, entry, 0, false);
                // The mark comes back mirrored and is negated to the real side, 7 becoming -7,
                // before the range is restored.
                entry.mark = -entry.mark;
                entry.maxValue = oldMax;
                entry.minValue = oldMin;
            }
        }
    }

    /**
     * Rebuilds the layout, stacks every fixed entry on the lower profile and every floating entry
     * on the upper one, then raises totalOffset to the distance the two finished profiles need.
     */
    private void packAndMeasure() {
        computeLayout();
        for (int i = 0; i < fixedArray.length; i++) {
            SweepEvent7 entry = fixedArray[i];
            double oldMax = entry.maxValue;
            double oldMin = entry.minValue;
            entry.minValue = -oldMax;
            entry.maxValue = -oldMin;
            placeItem(lowerProfile, entry, 0, false);
            entry.mark = -entry.mark;
            entry.maxValue = oldMax;
            entry.minValue = oldMin;
        }

        for (int i = 0; i < floatingArray.length; i++) {
            SweepEvent7 entry = floatingArray[i];
            placeItem(upperProfile, entry, 0, false);
        }
        double distance = computeMinDistance(upperProfile, lowerProfile);
        totalOffset = Math.max(totalOffset, distance);
    }

    /**
     * First stacks unvisited fixed entries and unvisited type 0 floating entries; then visited
     * entries are placed against copies of that state, and the distance is measured both ways.
     */
    private void packBothSides() {
        computeLayout();

        for (int i = 0; i < fixedArray.length; i++) {
            SweepEvent7 entry = fixedArray[i];
            if (!entry.visited) {
                double oldMax = entry.maxValue;
                double oldMin = entry.minValue;
                entry.minValue = -oldMax;
                entry.maxValue = -oldMin;
                placeItem(lowerProfile, entry, 0, false);
                entry.mark = -entry.mark;
                entry.maxValue = oldMax;
                entry.minValue = oldMin;
            }
        }
        for (int i = 0; i < floatingArray.length; i++) {
            SweepEvent7 entry = floatingArray[i];
            if (entry.type == 0 && !entry.visited) {
                placeItem(upperProfile, entry, 0, false);
            }
        }
        // Copies are taken before any visited entry is placed, so upper2 and lower2 hold only the
        // first phase.
        LinkedNodeList lower2 = copyProfile(lowerProfile);
        LinkedNodeList upper2 = copyProfile(upperProfile);
        // Visited entries, floating and then fixed in reverse order, are stacked on the upper copy
        // first; the marks they get there become previousMark below.
        for (int i = 0; i < floatingArray.length; i++) {
            SweepEvent7 entry = floatingArray[i];
            if (entry.visited) {
                placeItem(upper2, entry, 0, false);
            }
        }

        for (int i = fixedArray.length - 1; i >= 0; i--) {
            SweepEvent7 entry = fixedArray[i];
            if (entry.visited) {
                placeItem(upper2, entry, 0, false);
            }
        }
        // Distance between the upper copy, which now holds the visited entries, and the lower
        // profile without them.
        double distance = computeMinDistance(upper2, lowerProfile);
        totalOffset = Math.max(totalOffset, distance);

        for (int i = 0; i < fixedArray.length; i++) {
            SweepEvent7 entry = fixedArray[i];
            if (entry.visited) {
                double oldMax = entry.maxValue;
                double oldMin = entry.minValue;
                entry.minValue = -oldMax;
                entry.maxValue = -oldMin;
                double oldMark = entry.mark;
                // Visited fixed entries are placed mirrored on the lower copy with alignCenter,
                // snapping against their upper-copy mark.
                placeItem(lower2, entry, oldMark, true);
                entry.mark = -entry.mark;
                // The final mark is the midpoint of the upper-copy mark and the negated lower-copy
                // mark; 12 and a mirrored 4 give (12 + -4) / 2 = 4.
                entry.mark = (entry.mark + oldMark) * 0.5;
                entry.maxValue = oldMax;
                entry.minValue = oldMin;
            }
        }

        // Visited floating entries get the same mirrored placement, in reverse order.
        for (int i = floatingArray.length - 1; i >= 0; i--) {
            SweepEvent7 entry = floatingArray[i];
            if (entry.visited) {
                double oldMax = entry.maxValue;
                double oldMin = entry.minValue;
                entry.minValue = -oldMax;
                entry.maxValue = -oldMin;
                double oldMark = entry.mark;
                placeItem(lower2, entry, oldMark, true);
                entry.mark = -entry.mark;
                entry.mark = (entry.mark + oldMark) * 0.5;
                entry.maxValue = oldMax;
                entry.minValue = oldMin;
            }
        }
        // Distance the other way: the real upper profile against the lower copy holding the
        // visited entries.
        totalOffset = Math.max(totalOffset, computeMinDistance(upperProfile, lower2));
    }

    /**
     * Replaces each Coordinate in the new list with its clone, so changing y on a copied point
     * leaves the source's point objects alone.
     */
    static LinkedNodeList copyProfile(LinkedNodeList source) {
        LinkedNodeList destination = new LinkedNodeList(source);
        for (ListNode2 current = destination.head; current != null; current = current.next) {
            current.value = ((Coordinate) current.value).clone();
        }
        return destination;
    }

    /**
     * Reads y plus the non-negative height of the upper point in effect at position; entryAt
     * returns null outside the profile's x range. upperHeightAtBound computes the same.
     */
    private double upperHeightAt(double position) {
        Coordinate coord = entryAt(upperProfile, position);
        return coord.y + Math.max(coord.height, 0);
    }

    private double upperHeightAtBound(double position) {
        Coordinate coord = entryAt(upperProfile, position);
        return coord.y + Math.max(coord.height, 0);
    }

    /**
     * Same read on the lower profile, negated back from mirrored to real terms.
     */
    private double lowerDepthAt(double position) {
        Coordinate coord = entryAt(lowerProfile, position);
        return -(coord.y + Math.max(coord.height, 0));
    }

    private double lowerDepthAtBound(double position) {
        Coordinate coord = entryAt(lowerProfile, position);
        return -(coord.y + Math.max(coord.height, 0));
    }

    private double upperHeightIn(double start, double end, double height) {
        return maxHeightInRange(upperProfile, start, end, height);
    }

    /**
     * Highest level over the range on the lower profile, negated to real terms.
     */
    private double lowerDepthIn(double start, double end, double height) {
        return -maxHeightInRange(lowerProfile, start, end, height);
    }

    /**
     * Starts from the point before the first whose x exceeds start, then folds in every later
     * point with x below end, using a clearance of at least height; returns NaN when no point lies
     * beyond start.
     */
    private static double maxHeightInRange(LinkedNodeList profileNodes, double start, double end, double height) {
        ListNode2 current = profileNodes.head.next;
        Coordinate coordA, coordB;
        coordA = (Coordinate) profileNodes.head.value;
        while (current != null) {
            coordB = (Coordinate) current.value;
            if (coordB.x > start) {
                double maxUpper = coordA.y + Math.max(coordA.height, height);
                while (current != null) {
                    Coordinate cond = (Coordinate) current.value;
                    if (cond.x < end) {
                        maxUpper = Math.max(maxUpper, cond.y + Math.max(coordB.height, height));
                    } else {
                        return maxUpper;
                    }
                    current = current.next;
                }
                return maxUpper;
            }
            coordA = coordB;
            current = current.next;
        }
        return Double.NaN;
    }

    /**
     * Returns the left point of the first segment with a.x <= position <= b.x, so on a shared x
     * the earlier segment wins: points at 0, 10, 20 and position 10 return the point at 0. Null
     * outside the range or for a single-point profile.
     */
    private static Coordinate entryAt(LinkedNodeList profileNodes, double position) {
        ListNode2 current = profileNodes.head.next;
        Coordinate coordA, coordB;
        coordA = (Coordinate) profileNodes.head.value;
        while (current != null) {
            coordB = (Coordinate) current.value;
            if (coordA.x <= position && coordB.x >= position) {
                return coordA;
            }
            coordA = coordB;
            current = current.next;
        }
        return null;
    }

    /**
     * Moves the lower side by delta: leftIndex, the non-NaN marks of fixed entries, and the lower
     * profile, whose negated y values drop by delta to move up by delta in real terms.
     */
    private void shiftAll(double delta) {
        if (delta == 0) {
            return;
        }

        if (leftIndex != null) {
            leftIndex.shift(delta);
        }
        for (int i = fixedEntries.size() - 1; i >= 0; i--) {
            SweepEvent7 entry = ((SweepEvent7) fixedEntries.get(i));
            if (!Double.isNaN(entry.mark)) {
                entry.mark += delta;
            }
        }
        ListNode2 node = lowerProfile.head;
        while (node != null) {
            ((Coordinate) node.value).y -= delta;
            node = node.next;
        }
    }

    private double getMaxOffset() {
        return totalOffset;
    }

    /**
     * Builds the same group summaries as the start of computeLayout and appends them to the entry
     * lists, without sorting or rebuilding profiles.
     */
    private void rebuildGroups() {
        for (int groupIndex = groups.size() - 1; groupIndex >= 0; groupIndex--) {
            double groupMin = Double.MAX_VALUE;
            double groupMax = -Double.MAX_VALUE;
            double groupMaxValue = -Double.MAX_VALUE;
            double groupMinValue = Double.MAX_VALUE;
            boolean groupFlagStart = true;
            boolean groupFlagEnd = true;
            LinkedNodeList group = (LinkedNodeList) groups.get(groupIndex);
            double maxHalfWidth = 0;
            double maxHeight = 0;
            ListNode2 node = group.head;
            while (node != null) {
                SweepEvent7 entry = (SweepEvent7) node.value;
                groupMaxValue = Math.max(groupMaxValue, entry.maxValue);
                groupMinValue = Math.min(groupMinValue, entry.minValue);
                maxHalfWidth = Math.max(maxHalfWidth, entry.halfWidth);
                maxHeight = Math.max(maxHeight, entry.center);
                if (entry.start < groupMin) {
                    groupMin = entry.start;
                    groupFlagStart = entry.type == 2 || entry.type == 0;
                }
                if (entry.end > groupMax) {
                    groupMax = entry.end;
                    groupFlagEnd = entry.type == 1 || entry.type == 0;
                }
                keys.add(entry.payload);
                node = node.next;
            }
            SweepEvent7 entry2 = SweepEvent7.create(group, 2 * maxHalfWidth, maxHeight, groupMin, groupFlagStart, groupMax, groupFlagEnd);
            entry2.maxValue = groupMaxValue;
            entry2.minValue = groupMinValue;
            entriesByKey.put(group, entry2);
            if (entry2.type == 3) {
                fixedEntries.add(entry2);
            } else {
                floatingEntries.add(entry2);
            }
        }
    }

    /**
     * True once placeItem has produced a positive mark since the last reset.
     */
    private boolean isExtended() {
        if (maxExtent > 0) {
            return true;
        }
        return false;
    }

    /**
     * Resolves key directly or through its group, so a group member reports the group's mark;
     * compacted entries report defaultValue, and unknown keys throw IllegalArgumentException.
     */
    public final double getOffsetOf(Object key) {
        SweepEvent7 entry = findEntry(key);
        return Double.isNaN(entry.mark) ? defaultValue : entry.mark;
    }

    private double getStartOf(Object key) {
        return findEntry(key).start;
    }

    private double getEndOf(Object key) {
        return findEntry(key).end;
    }

    /**
     * groupsByKey gives the group list, and the summary entry is stored under that list, so this
     * reads the group's mark once computeLayout has run.
     */
    private double getGroupOffset(Object key) {
        return getOffsetOf(groupsByKey.get(key));
    }

    /**
     * Puts entry at the lowest level clearing every profile point it overlaps, padded by halfWidth
     * on each side, then splices it into the profile and stores its mark. A point's level is y +
     * width + max(height, entry.center).
     */
    final void placeItem(LinkedNodeList profile, SweepEvent7 entry, double previousMark, boolean alignCenter) {
        double maxNeighbor;
        // Spans shorter than tolerance, such as 4.0 to 4.3 with tolerance 0.5, get a NaN mark and
        // leave the profile untouched.
        if (compacting && Math.abs(entry.end - entry.start) < tolerance) {
            entry.mark = Double.NaN;
            return;
        }
        byte type = entry.type;
        // coord0 carries the start flag (type 0 or 2) and coord1 the end flag (type 0 or 1) for
        // the neighbour checks; both are replaced before the method returns.
        Coordinate coord0 = new Coordinate(entry.start, 0, entry.halfWidth, entry.center, (type == 0 || type == 2));
        Coordinate coord1 = new Coordinate(entry.end, 0, entry.halfWidth, entry.center, (type == 1 || type == 0));
        ListNode2 node0 = profile.head;
        Coordinate startCoord = (Coordinate) node0.value;
        // Points wholly left of the padded start are skipped; maxNeighbor is overwritten there,
        // not maxed, so only the level in effect just before the entry counts.
        maxNeighbor = startCoord.y + startCoord.width + Math.max(startCoord.height, entry.center);
        Coordinate leftCoord = startCoord;
        Coordinate rightCoord = startCoord;
        while ((entry.start - entry.halfWidth) > (rightCoord.x + rightCoord.width)) {
            maxNeighbor = rightCoord.y + rightCoord.width + Math.max(rightCoord.height, entry.center);
            leftCoord = rightCoord;
            node0 = node0.next;
            rightCoord = (Coordinate) node0.value;
        }

        // entry.maxValue acts as a floor: the entry never sits below it.
        maxNeighbor = Math.max(maxNeighbor, entry.maxValue);
        // Points between the padded start and start raise the level.
        while (node0 != null && entry.start > rightCoord.x) {
            maxNeighbor = Math.max(maxNeighbor, rightCoord.y + rightCoord.width + Math.max(rightCoord.height, entry.center));
            leftCoord = rightCoord;
            node0 = node0.next;
            rightCoord = (Coordinate) node0.value;
        }
        // The start point goes before the first point at x >= start; its value is replaced once
        // the mark is known.
        ListNode2 inserted = profile.insertBefore(coord0, node0);

        // profile points covered by the span are removed
        while (entry.end >= rightCoord.x) {
            // Covered points are removed, and leftCoord ends as the last one, whose level resumes
            // after the span.
            leftCoord = rightCoord;
            maxNeighbor = Math.max(rightCoord.y + rightCoord.width + Math.max(rightCoord.height, entry.center), maxNeighbor);
            profile.removeNode(node0);
            node0 = node0.next;
            if (node0 == null) {
                break;
            }
            rightCoord = (Coordinate) node0.value;
        }

        // Points past end but reached by end + halfWidth, allowing for their width, raise the
        // level without being removed.
        while (node0 != null && (entry.end + entry.halfWidth) > rightCoord.x - rightCoord.width) {
            maxNeighbor = Math.max(rightCoord.y + rightCoord.width + Math.max(rightCoord.height, entry.center), maxNeighbor);
            node0 = node0.next;
            if (node0 == null) {
                break;
            }
            rightCoord = (Coordinate) node0.value;
        }

        Coordinate nLeftCoord;
        // A point closer than minGap before start with a flag unlike the start flag also pulls in
        // the level of the point before it.
        if (inserted.prev != null && (nLeftCoord = (Coordinate) inserted.prev.value).x + minGap > entry.start) {
            if (nLeftCoord.flag != coord0.flag && inserted.prev.prev != null) {
                nLeftCoord = (Coordinate) inserted.prev.prev.value;
                maxNeighbor = Math.max(maxNeighbor, nLeftCoord.y + nLeftCoord.width + Math.max(nLeftCoord.height, entry.center));
            }
        }
        // A point within minGap after end with a flag unlike the end flag raises the level too.
        if (inserted.next != null && (nLeftCoord = (Coordinate) inserted.next.value).x - minGap < entry.end) {
            if (nLeftCoord.flag != coord1.flag) {
                maxNeighbor = Math.max(maxNeighbor, nLeftCoord.y + nLeftCoord.width + Math.max(nLeftCoord.height, entry.center));
            }
        }
        if (step > 0) {
            // Snaps up to the grid: origin 0, step 5 and 12.3 give ceil(2.46) * 5 = 15.
            maxNeighbor = Math.ceil((maxNeighbor - origin) / step) * step + origin;
            if (alignCenter) {
                // With alignCenter, one more step is added when the midpoint with previousMark is
                // off the grid; 15 and 12 give 13.5 % 5 = 3.5, so the level becomes 20.
                if (Math.abs((((maxNeighbor + previousMark) * 0.5) - origin) % step) > 0) {
                    maxNeighbor += step;
                }
            }
        }
        // The mark is the entry's centre line, halfWidth above the level it rests on.
        double mark = maxNeighbor + entry.halfWidth;
        inserted.value = new Coordinate(entry.start, mark, entry.halfWidth * 2, entry.center, entry.type == 2 || entry.type == 0);
        // The end point copies leftCoord, so the level that held under the span's right end
        // resumes after it.
        coord1 = new Coordinate(entry.end, leftCoord.y, leftCoord.width, leftCoord.height, entry.type == 0 || entry.type == 1);
        profile.insertAfter(coord1, inserted);
        entry.mark = mark;
        // totalOffset grows to the mark's distance above minValue.
        if ((mark - entry.minValue) > totalOffset) {
            totalOffset = Math.max(totalOffset, mark - entry.minValue);
        }
        maxExtent = Math.max(maxExtent, mark);
    }

    /**
     * A group member resolves to its group's summary only after computeLayout made it; before that
     * null comes back. Keys in neither map throw.
     */
    private SweepEvent7 findEntry(Object key) {
        SweepEvent7 entry = (SweepEvent7) entriesByKey.get(key);
        if (entry == null) {
            Object groupKey;
            if ((groupKey = groupByItem.get(key)) != null) {
                entry = (SweepEvent7) entriesByKey.get(groupKey);
            } else {
                throw new IllegalArgumentException("No such key registered!");
            }
        }
        return entry;
    }

    private boolean isCompacting() {
        return compacting;
    }

    private void setCompacting(boolean compacting) {
        this.compacting = compacting;
    }

    private double getTolerance() {
        return tolerance;
    }

    private void setTolerance(double tolerance) {
        this.tolerance = tolerance;
    }
}
