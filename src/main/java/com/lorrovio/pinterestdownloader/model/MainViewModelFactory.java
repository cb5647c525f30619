/*
 * Lets ViewModelProvider build MainViewModel with its no-argument constructor. Requests for
 * MainViewModel or any supertype of it get a new instance; any other class throws
 * IllegalArgumentException.
 */
package com.lorrovio.pinterestdownloader.model;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class MainViewModelFactory implements ViewModelProvider.Factory {

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {

        if (modelClass.isAssignableFrom(MainViewModel.class)) {
            return (T) new MainViewModel();
        }

        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
