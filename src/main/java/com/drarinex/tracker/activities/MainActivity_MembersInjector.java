/*
 * Fills the injected fields of a MainActivity in two steps: a supertype injector first sets the
 * fields declared on BaseSyncActivity, then a Provider supplies the MealTypeManager stored in
 * mMealTypeManager. Instances are built through create or the constructor and then used only
 * through injectMembers.
 */
package com.drarinex.tracker.activities;

import com.drarinex.tracker.dataflow.MealTypeManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {

    private final MembersInjector<BaseSyncActivity> supertypeInjector;

    private final Provider<MealTypeManager> mMealTypeManagerProvider;

    public MainActivity_MembersInjector(
            MembersInjector<BaseSyncActivity> supertypeInjector,
            Provider<MealTypeManager> mMealTypeManagerProvider) {
        // These asserts run only when the JVM has assertions enabled; otherwise a null argument is
        // stored without complaint.
        assert supertypeInjector != null;
        this.supertypeInjector = supertypeInjector;
        assert mMealTypeManagerProvider != null;
        this.mMealTypeManagerProvider = mMealTypeManagerProvider;
    }

    @Override
    public void injectMembers(MainActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Inherited fields are filled before this class's own field, so the superclass part is
        // complete by the time mMealTypeManager is assigned.
        supertypeInjector.injectMembers(instance);
        instance.mMealTypeManager = mMealTypeManagerProvider.get();
    }

    public static MembersInjector<MainActivity> create(
            MembersInjector<BaseSyncActivity> supertypeInjector,
            Provider<MealTypeManager> mMealTypeManagerProvider) {
        return new MainActivity_MembersInjector(supertypeInjector, mMealTypeManagerProvider);
    }
}
