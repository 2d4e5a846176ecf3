/*
 * A single-method contract, so a rule can be written as a lambda; a non-null result carries the
 * message explaining the refusal.
 */
package com.synelix.vume.imagepicker.validation;

import com.synelix.vume.imagepicker.core.model.ValidationError;
import com.synelix.vume.imagepicker.media.model.Album;

/**
 * A check a picked item must pass; returns null when it passes.
 */
public interface ValidationRule {

    ValidationError validate(Album album);
}
