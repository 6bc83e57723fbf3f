/*
 * Empty common type, so a player's setDisplay can take any output target.
 */
package io.valteto.player;

public class AbstractDisplay {
}
