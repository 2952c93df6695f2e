/*
 * Immutable holder pairing one food with its servings count; the constructor and id are
 * package-private, so only code in this package builds it.
 */
package com.drarinex.tracker.database;

/** Servings of one food in a meal. */
public class MealItem {

    /** The food's remote id; the food itself is set when the item is read from the database. */
    final String mItemId;
    private final Food mFood;
    private final double mServings;

    MealItem(String itemId, Food food, double servings) {
        mItemId = itemId;
        mFood = food;
        mServings = servings;
    }

    public Food getFood() {
        return mFood;
    }

    public double getServings() {
        return mServings;
    }
}
