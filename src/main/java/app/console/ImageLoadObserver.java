package app.console;

import java.io.File;

import io.reactivex.rxjava3.core.Observer;

/**
 * Receives a downloaded (or cached) image file for a preview page.
 */
public abstract class ImageLoadObserver implements Observer<File> {
}
