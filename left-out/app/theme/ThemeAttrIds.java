/*
 * Holds public static int arrays of attribute ids that are read by index, so an id's position in
 * its array matters. Each non-empty array lists its ids in ascending order. Some ids appear in
 * more than one array, such as 2130968677 in both attrsTagPair and attrsSingle.
 */
package app.theme;

// Attribute id arrays used for styled attribute lookups.
public abstract class ThemeAttrIds {
    /**
     * Each empty array is its own new int[0] instance, so no two of them are the same object even
     * though none holds an id.
     */
    public static final int[] attrsEmptyA = new int[0];
    /**
     * Final fixes only the reference: any code can overwrite an element, and every reader of the
     * field then sees the change.
     */
    public static final int[] attrsBadge = {2130968734};
    public static final int[] attrsEmptyC = new int[0];
    public static final int[] attrsPair = {2130968776, 2130968779};
    public static final int[] attrsTriple = {2130968777, 2130969309, 2130969484};
    public static final int[] attrsTagPair = {2130968677, 2130968678};
    public static final int[] attrsEmptyG = new int[0];
    public static final int[] attrsSingle = {2130968677};
    public static final int[] attrsIconTriple = {16843017, 16843264, 2130969081};
    public static final int[] attrsSeven = {16843296, 16843916, 2130968962, 2130969513, 2130969514, 2130969515, 2130969516};
    public static final int[] attrsEmptyK = new int[0];
    public static final int[] attrsQuad = {16842766, 2130968741, 2130969483, 2130969519};
    public static final int[] attrsEmptyM = new int[0];
    public static final int[] attrsEmptyN = new int[0];
    public static final int[] attrsEmptyO = new int[0];
    public static final int[] attrsPairP = {2130968724, 2130969739};
    public static final int[] attrsPairQ = {2130969485, 2130969493};
    public static final int[] attrsTripleR = {16843958, 16844159, 2130969255};
    /**
     * Shares its last two ids with attrsTripleR and differs only in the first, 16842804 here
     * against 16843958 there.
     */
    public static final int[] attrsTripleS = {16842804, 16844159, 2130969255};
    public static final int[] attrsFive = {2130969274, 2130969276, 2130969395, 2130969561, 2130969687};
    public static final int[] attrsEmptyU = new int[0];
    public static final int[] attrsSingleV = {2130969309};
    public static final int[] attrsSingleW = {2130969129};
    public static final int[] attrsSingleX = {2130968684};
    public static final int[] attrsTenA = {2130968888, 2130968889, 2130968890, 2130968891, 2130968892, 2130968894, 2130968895, 2130968896, 2130968897, 2130968898};
    public static final int[] attrsEmptyZ = new int[0];
    public static final int[] attrsEmptyUpperA = new int[0];
    public static final int[] attrsEmptyB = new int[0];
    public static final int[] attrsSingleC = {2130969650};
    public static final int[] attrsEmptyD = new int[0];
    public static final int[] attrsTripleE = {16842804, 2130968984, 2130968985};
}
