@NullMarked
package io.github.tt432.eyelib.bridge.client.event;

import org.jspecify.annotations.NullMarked;
