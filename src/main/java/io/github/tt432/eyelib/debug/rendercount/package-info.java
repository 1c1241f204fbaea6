/**
 * Makes types in this package non-null by default under JSpecify.
 */
@NullMarked
package io.github.tt432.eyelib.debug.rendercount;

import org.jspecify.annotations.NullMarked;
