/*
 * Kinds of dream scare, each holding a title string and a reason string looked up through
 * Text.key. The payload sends these constants by ordinal, so reordering them changes what clients
 * read.
 */
package dev.nightfall.world.snow.dream;

import dev.nightfall.i18n.Text;

public enum DreamScareKind {
    RUNNER(Text.key("text.nightfall.dream_run.231"), Text.key("text.nightfall.dream_scare_kind.232")),
    LISTENER(Text.key("text.nightfall.dream_scare_kind.233"), Text.key("text.nightfall.dream_scare_kind.234")),
    HUNTER(Text.key("text.nightfall.dream_run.230"), Text.key("text.nightfall.dream_scare_kind.235")),
    CENTIPEDE(Text.key("entity.nightfall.centipede"), Text.key("mine.nightfall.centipede_scare"));
    public final String title, reason;
    DreamScareKind(String title, String reason) { this.title = title; this.reason = reason; }
}
