/*
 * Plain holder of four public string fields for a category: name, file type, sorting order and
 * item type. The no-argument constructor leaves all four null.
 */
package com.valviria.bx.prasadiklib;

public class CategoryData {
    public CategoryData() {
    }

    public CategoryData(String theCategoryName, String theCategoryFileType,
                        String theCategorySortingOrder, String theItemType) {
        categoryName = theCategoryName;
        categoryFileType = theCategoryFileType;
        categorySortingOrder = theCategorySortingOrder;
        itemType = theItemType;
    }

    public String categoryName;
    public String categoryFileType;
    public String categorySortingOrder;
    public String itemType;
}
