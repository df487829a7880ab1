package com.jaltavan.notevault.ui.songeditor;

/**
 * Declared final with no members, so it adds no state or behaviour.
 */
public final class SongEditorDialog$$ExternalSyntheticBackport0 {
}
