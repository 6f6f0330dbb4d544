package yw.mz.game.b.util;

/**
 * 监听Home键: Qp keeps a field of this type and starts no watch in this version.
 */
public class HomeWatcher {
}
