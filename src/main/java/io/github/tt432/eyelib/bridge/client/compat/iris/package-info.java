@NullMarked
package io.github.tt432.eyelib.bridge.client.compat.iris;

import org.jspecify.annotations.NullMarked;
