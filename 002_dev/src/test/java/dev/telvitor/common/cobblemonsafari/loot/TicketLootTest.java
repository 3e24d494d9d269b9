package dev.telvitor.common.cobblemonsafari.loot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import standin.launcher.Launcher;

class TicketLootTest {

    private static final String TICKET = Pattern.quote("Dropped 1 [Safari Ticket]");

    /**
     * The default config gives the desert pyramid's chests a ticket 12% of the time, through each loader's loot
     * event; a table it does not name gives none, nor does the pyramid's table rolled inside the Safari. A looted
     * ticket is worth the default 30 minutes.
     */
    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void namedTablesGiveTicketsAtTheirChanceOutsideTheSafari(String loader, @TempDir Path dir) throws Exception {
        List<String> input = new ArrayList<>(List.of("join Steve"));
        input.addAll(Collections.nCopies(500, "loot give Steve loot minecraft:chests/desert_pyramid"));
        input.add("use item Steve cobblemon_safari:safari_ticket");
        input.addAll(Collections.nCopies(500, "loot give Steve loot minecraft:chests/simple_dungeon"));
        input.add("safari enter Steve 600");
        input.addAll(Collections.nCopies(500, "execute as Steve run loot give Steve loot minecraft:chests/desert_pyramid"));
        String out = Launcher.run(String.join("\n", input), "--loader", loader, "--gameDir", dir.toString());

        String[] parts = out.split("Steve used Safari Ticket", 2);
        int outside = parts[0].split(TICKET, -1).length - 1;
        // 60 expected of 500; the bounds are more than four standard deviations away.
        assertTrue(outside > 30 && outside < 95, outside + " tickets\n" + out);
        assertTrue(parts[1].startsWith(": consume"), out);
        assertTrue(parts[0].contains("Banked 30:00 of Safari time (30:00 in total)."), out);
        assertEquals(0, parts[1].split(TICKET, -1).length - 1, out);
        assertEquals(1500, out.split("Dropped ", -1).length - 1, out);
    }
}
