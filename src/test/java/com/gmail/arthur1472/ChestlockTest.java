package com.gmail.arthur1472;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import server.Server;

/** Each test types actions into the stand-in server's console and reads what it prints. */
class ChestlockTest {
	/**
	 * JUnit gives each test method its own empty directory here, so runs within one test share
	 * saved state but separate tests do not.
	 */
	@TempDir
	File folder;

	private String run(String... actions) throws Exception {
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// With no "stop" action the server reads until the input ends, then still disables the
		// plug-in and writes world.txt, so every run leaves saved state behind.
		Server.run(folder, new BufferedReader(new StringReader(String.join("\n", actions))), new PrintStream(printed, true, StandardCharsets.UTF_8));
		return printed.toString(StandardCharsets.UTF_8);
	}

	/** alice has placed a chest at 1 64 1, and bob (no op) and carol (op) look at it. */
	private String runWithChest(String... actions) throws Exception {
		// The three looks point each player's target block at the chest, so later /cl commands act
		// on it; alice's place locks it under the default config.
		return run(Stream.concat(Stream.of("join alice", "join bob", "join carol op", "place alice chest 1 64 1",
				"look alice 1 64 1", "look bob 1 64 1", "look carol 1 64 1"), Stream.of(actions)).toArray(String[]::new));
	}

	private File file(String name) {
		return new File(folder, "plugins/Chestlock/" + name);
	}

	/** Each line is printed, in this order, among others. */
	private static void assertPrinted(String printed, String... lines) {
		// Each match cuts the list just after it, so a repeated expected line needs its own later
		// occurrence: with lines a, b, a and expected a, a, the first a is found at 0, leaving b,
		// a, and the second at 1.
		List<String> left = printed.lines().toList();
		for (String line : lines) {
			int at = left.indexOf(line);
			assertTrue(at >= 0, "no \"" + line + "\" in its place in:\n" + printed);
			left = left.subList(at + 1, left.size());
		}
	}

	/**
	 * sendMessage prefixes the player's name, so this is the refusal bob sees on alice's chest.
	 */
	private static final String REFUSED = "bob: This chest has been locked by alice";

	@Test
	void enableWritesSettingsAndStore() throws Exception {
		run();
		// Compares the whole default config text written on first enable, including key order and
		// the quoted damage amount.
		assertEquals("Chestlock:\n  Lock-on-place: true\n  Unlock-on-break: true\n  Damage: true\n  Damage-amount: '10'\n", Files.readString(file("config.yml").toPath()));
		assertTrue(file("chests.yml").exists());
	}

	@Test
	void chestsLockedBeforeStopStayLocked() throws Exception {
		// The second run is a fresh start over the same folder: the chest returns from world.txt
		// and its lock from chests.yml.
		run("join alice", "place alice chest 1 64 1", "stop");
		assertPrinted(run("join bob", "click bob right 1 64 1"), REFUSED);
	}

	@Test
	void placeLocksUnlessTurnedOff() throws Exception {
		assertPrinted(run("join alice", "place alice chest 1 64 1"), "alice: This chest is now locked");
		// The edited config is read by the next start's onEnable.
		Files.writeString(file("config.yml").toPath(), Files.readString(file("config.yml").toPath()).replace("Lock-on-place: true", "Lock-on-place: false"));
		String printed = run("join alice", "join bob", "place alice chest 2 64 2", "click bob right 2 64 2");
		assertFalse(printed.contains("locked"), printed);
		assertPrinted(printed, "bob opens the chest at 2 64 2");
	}

	@Test
	void ownerBreakUnlocks() throws Exception {
		// bob's break is cancelled at its left-click stage, so no BlockBreakEvent follows; alice's
		// break goes through, and no cancelled BlockBreakEvent is printed.
		String printed = runWithChest("break bob 1 64 1", "break alice 1 64 1");
		assertPrinted(printed, REFUSED, "PlayerInteractEvent cancelled", "alice: This chest is now unlocked");
		assertFalse(printed.contains("BlockBreakEvent"), printed);
		assertFalse(Files.readString(file("chests.yml").toPath()).contains("1641"));
	}

	@Test
	void hopperUnderSomeoneElsesChestIsRefused() throws Exception {
		// Each refused hopper is reverted to the block's earlier type, so bob also places onto
		// air; ali's name is a prefix of alice's and still gets refused.
		String printed = runWithChest("join ali", "place ali hopper 1 63 1", "place bob hopper 1 63 1", "place alice hopper 1 63 1");
		assertPrinted(printed, "ali: Don't try to steal someone else's stuff with a hopper.", "BlockPlaceEvent cancelled",
				"bob: Don't try to steal someone else's stuff with a hopper.", "BlockPlaceEvent cancelled");
		assertFalse(printed.contains("alice: Don't"), printed);
	}

	@Test
	void clickOpensForOwnerFriendsPublicAndUnlocked() throws Exception {
		// car is refused although carol was added as a friend; carol's left click opens nothing,
		// but her right click does; after the unlock and on the public second chest, bob opens
		// freely.
		assertPrinted(runWithChest("click alice right 1 64 1", "click bob right 1 64 1", "chat alice /cl friend add carol",
				"join car", "click car right 1 64 1", "click carol left 1 64 1", "click carol right 1 64 1", "chat alice /cl unlock", "click bob right 1 64 1",
				"place alice chest 2 64 2", "look alice 2 64 2", "chat alice /cl public", "click bob right 2 64 2",
				"chat alice /cl private", "click bob right 2 64 2"),
				"alice opens the chest at 1 64 1", REFUSED, "bob health 20.0 -> 0.0", "PlayerInteractEvent cancelled",
				"car: This chest has been locked by alice", "PlayerInteractEvent cancelled", "carol opens the chest at 1 64 1", "bob opens the chest at 1 64 1",
				"bob opens the chest at 2 64 2", "alice: This chest has now been set to private", REFUSED, "PlayerInteractEvent cancelled");
	}

	@Test
	void strangerIsHurtUnlessCreative() throws Exception {
		file("config.yml").getParentFile().mkdirs();
		Files.writeString(file("config.yml").toPath(), "Chestlock:\n  Lock-on-place: true\n  Damage: true\n  Damage-amount: '3'\n");
		String printed = runWithChest("join dave creative", "click bob right 1 64 1", "click dave right 1 64 1");
		// This config has no Unlock-on-break key; with Damage-amount 3, bob drops from 20.0 to
		// 14.0, while dave, in creative, gets the message but no health line.
		assertPrinted(printed, REFUSED, "bob health 20.0 -> 14.0", "dave: This chest has been locked by alice");
		assertFalse(printed.contains("dave health"), printed);
	}

	@Test
	void helpShowsAdminLinesOnlyWithPermission() throws Exception {
		// Only op carol sees the admin lines, and each help line echoes the label typed, /cl or
		// /chest.
		String printed = run("join bob", "join carol op", "chat bob /cl", "chat carol /chest");
		assertPrinted(printed, "bob: \u00A7c[Chestlock] \u00A7f/cl, This will show the help for this plugin.",
				"bob: \u00A7c[Chestlock] \u00A7f/cl friend remove NAME, Removes NAME from the friend list.",
				"carol: \u00A7c[Chestlock] \u00A7f/chest friend remove NAME, Removes NAME from the friend list.",
				"carol: \u00A7c[Chestlock] \u00A7f/chest admin override, This will set the chest owner to you.");
		assertFalse(printed.contains("bob: \u00A7c[Chestlock] \u00A7f/cl admin"), printed);
	}

	@Test
	void lockUnlockAndOwnerOfTheChestLookedAt() throws Exception {
		// The last look points bob at the block under the chest, which is not a chest, giving the
		// "Look towards a chest." reply.
		assertPrinted(runWithChest("join ali", "look ali 1 64 1", "chat ali /cl unlock", "chat bob /cl lock", "chat bob /cl unlock", "chat alice /cl unlock", "chat alice /cl unlock",
				"chat alice /cl owner", "chat bob /cl lock", "chat alice /cl owner", "look bob 1 63 1", "chat bob /cl lock"),
				"ali: This is not your chest, it got locked by alice", "bob: This chest has already been locked by alice", "bob: This is not your chest, it got locked by alice",
				"alice: This chest is now unlocked", "alice: This chest isn't locked", "alice: This chest doesn't have an owner",
				"bob: This chest has now been locked", "alice: The owner of this chest is bob", "bob: Look towards a chest.");
	}

	@Test
	void ownerSetsPublicAndPrivate() throws Exception {
		// bob's /cl public does not change alice's chest, so he is still refused until alice sets
		// it public herself.
		assertPrinted(runWithChest("chat bob /cl public", "click bob right 1 64 1", "chat alice /cl friend add carol", "chat alice /cl public", "click bob right 1 64 1",
				"chat alice /cl unlock", "chat alice /cl private"),
				REFUSED, "alice: This chest has now been set to public", "bob opens the chest at 1 64 1",
				"alice: This chest doesn't have an owner");
	}

	@Test
	void ownerGivesTheChest() throws Exception {
		// The owner reads back as bob although Bob was typed, and after the gift alice is told the
		// chest is no longer hers.
		assertPrinted(runWithChest("chat alice /cl give Bob", "chat alice /cl owner", "chat alice /cl give carol"),
				"alice: You gave the chest to Bob", "alice: The owner of this chest is bob", "alice: This is not your chest, it got locked by bob");
	}

	@Test
	void ownerAddsAndRemovesFriends() throws Exception {
		// Adding bob after Bob is reported as a duplicate, and the assertFalse confirms that the
		// second add did not succeed.
		String printed = runWithChest("chat alice /cl friend remove bob", "click bob right 1 64 1", "chat alice /cl friend add Bob",
				"chat alice /cl friend add bob", "click bob right 1 64 1", "chat alice /cl friend remove bob", "click bob right 1 64 1");
		assertPrinted(printed, REFUSED, "alice: You just added Bob as friend for this chest.", "alice: This friend is already in the list of friends.",
				"bob opens the chest at 1 64 1", "alice: You just removed bob as friend for this chest.", REFUSED);
		assertFalse(printed.contains("added bob"), printed);
	}

	@Test
	void adminClaimsAndOpensWithPermissionOnly() throws Exception {
		// carol, as an op, opens the locked chest with admin open, and override then makes her its
		// owner.
		assertPrinted(runWithChest("chat bob /cl admin open", "chat carol /cl admin open", "chat carol /cl admin override", "chat alice /cl owner"),
				"bob: You don't have the right permissions to do this.", "carol opens the chest at 1 64 1",
				"carol: You just claimed this chest.", "alice: The owner of this chest is carol");
	}
}
