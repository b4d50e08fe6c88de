/*
 * Exposes an Identifier through getId, or through resolve given an isMenu flag.
 */
package app.api;

import model.Identifier;

public interface ItemResolver {
    Identifier getId();
    Identifier resolve(boolean isMenu);
}
