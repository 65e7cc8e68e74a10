/*
 * Unit tests for RandoLogic that build a synthetic ROM in memory, run the randomizer on it with
 * chosen settings, and check byte ranges at fixed addresses. Each test calls rom() for a fresh
 * image, because randomize hands that array to the randomizer as romData and then reads its
 * output. assertWithin puts the failing value and the range into its message. The last test checks
 * Config.monsterRank directly.
 */
package rallarel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class RandoLogicTest {

	/**
	 * Base addresses of the four enemy stat tables; each has three 256-byte copies, at +0, +512
	 * and +1536, filled by rom().
	 */
	static final int[] TYPES = {0x554000, 0x555000, 0x556000, 0x558000};

	/** A synthetic 6 MiB ROM: zeros, the signature at its end, hard 200, normal 100 and wuss 50 for enemies 0-255. */
	static byte[] rom() {
		byte[] rom = new byte[6291456];
		byte[] signature = "SD3\0Sin of Mana Praetarius5018\0\0".getBytes(StandardCharsets.ISO_8859_1);
		// The signature fills the last 32 bytes: the literal is exactly 32 characters with its NUL
		// padding, and ISO-8859-1 maps each character to one byte.
		System.arraycopy(signature, 0, rom, rom.length - 32, 32);
		for(int type : TYPES) {
			for(int i = 0; i < 256; i++) {
				rom[type + i] = (byte) 200;
				rom[type + i + 512] = 100;
				rom[type + i + 1536] = 50;
			}
		}
		return rom;
	}

	/**
	 * Hands the image to the randomizer through its romData field and returns randomizedData(), so
	 * no file is needed.
	 */
	static byte[] randomize(byte[] rom, RandoLogic rl) {
		rl.romData = rom;
		return rl.randomizedData();
	}

	static void assertWithin(int value, int min, int max) {
		assertTrue(value + " not in " + min + "-" + max, value >= min && value <= max);
	}

	/** the value at the +0 copy of each changed enemy id below 256, of each stat type */
	static Set<Integer> enemyStats(byte[] rom) {
		Set<Integer> values = new HashSet<>();
		for(int type : TYPES) {
			for(int i = 0; i < 256; i++) {
				if(i < 128 || i >= 134) values.add(rom[type + i] & 0xFF);
			}
		}
		return values;
	}

	@Test
	public void enemyStatsFollowDifficultyAndVariance() {
		// Difficulty 0, 10 and 20 with variance 0 must write exactly the wuss, normal and hard
		// values of rom() into the +0 copy.
		byte[] wuss = randomize(rom(), new RandoLogic("s", 0, 0, false, false, false, false, false));
		assertEquals(Set.of(50), enemyStats(wuss));
		// Ids 128-133 are skipped by enemyStats because they keep the hard value 200 even at
		// difficulty 0.
		for(int i = 128; i < 134; i++) assertEquals((byte) 200, wuss[TYPES[0] + i]);
		assertEquals(Set.of(100), enemyStats(randomize(rom(), new RandoLogic("s", 10, 0, false, false, false, false, false))));
		assertEquals(Set.of(200), enemyStats(randomize(rom(), new RandoLogic("s", 20, 0, false, false, false, false, false))));
		// With variance 10 the values must spread to more than ten distinct numbers but stay
		// within the wuss-to-hard span 50-200.
		Set<Integer> varied = enemyStats(randomize(rom(), new RandoLogic("s", 10, 10, false, false, false, false, false)));
		assertTrue(varied.size() > 10);
		for(int v : varied) assertWithin(v, 50, 200);
	}

	@Test
	public void chaosModeWritesItsFlagAndPassesHardValues() {
		// At difficulty 20 with variance, chaos mode must push some stats above the hard value 200
		// and write 0x50 at a fixed address that otherwise stays 0.
		byte[] chaos = randomize(rom(), new RandoLogic("s", 20, 10, false, false, false, false, true));
		assertEquals((byte) 0x50, chaos[4201334]);
		assertTrue(enemyStats(chaos).stream().anyMatch(v -> v > 200));
		byte[] sane = randomize(rom(), new RandoLogic("s", 20, 10, false, false, false, false, false));
		assertEquals(0, sane[4201334]);
		assertTrue(enemyStats(sane).stream().allMatch(v -> v <= 200));
	}

	@Test
	public void enemyStatBytesAreSignMagnitude() {
		byte[] rom = rom();
		// The 36-byte entry at index 1 of the table at 1114112; byte 8 is sign-magnitude, with the
		// top bit as the sign.
		int entry = 1114112 + 36 * 1;
		rom[entry + 8] = (byte) 0x85; // -5
		rom[entry + 9] = 0x33;        // never changed
		rom[entry + 15] = 0x7F;       // 127, the largest value
		byte[] out = randomize(rom, new RandoLogic("s", 10, 1, false, false, false, false, false));
		// 0x85 is -5, so variance 1 may give -4 (0x84) to -6 (0x86), and the sign bit stays set.
		assertWithin(out[entry + 8] & 0xFF, 0x84, 0x86);
		assertEquals(0x33, out[entry + 9]);
		// 127 cannot rise, since 128 would set the sign bit; read as a signed Java byte, the
		// result must be 126 or 127.
		assertWithin(out[entry + 15], 126, 127);
		// Byte 5 starts at 0; under variance it must become a multiple of 32, and with variance 0
		// it must stay 0.
		assertEquals(0, (out[entry + 5] & 0xFF) % 32);
		byte[] still = randomize(rom(), new RandoLogic("s", 10, 0, false, false, false, false, false));
		assertEquals(0, still[entry + 5]);
	}

	@Test
	public void equipRandomizerKeepsBoundsInAllSixCopies() {
		byte[] rom = rom();
		// Records 2-26, 22 bytes each, get 100 or 0 in their two checked bytes by parity, so both
		// extreme inputs are tried.
		for(int i = 2; i < 27; i++) {
			rom[1141077 + 22 * i] = (byte) (i % 2 == 0 ? 100 : 0);
			rom[1141078 + 22 * i] = (byte) (i % 2 == 0 ? 0 : 100);
		}
		// Records 2-20, 26 bytes each, get 100 or 0 in all of their first four bytes.
		for(int i = 2; i < 21; i++) {
			for(int b = 0; b < 4; b++) rom[1149991 + 26 * i + b] = (byte) (i % 2 == 0 ? 100 : 0);
		}
		byte[] out = randomize(rom, new RandoLogic("s", 10, 0, false, true, false, false, false));
		for(int i = 2; i < 27; i++) {
			for(int j = 0; j < 6; j++) {
				// Six copies 924 bytes apart must match the first copy in byte 0; copies 3 and 4
				// carry 2 more in byte 1, and record 7 has its own bounds, 0-2 and 15-30 instead
				// of 1-7 and 8-20.
				int address = 1141077 + 22 * i + 924 * j;
				int bonus = (j == 3 || j == 4) ? 2 : 0;
				assertEquals(out[1141077 + 22 * i], out[address]);
				assertWithin(out[address], i == 7 ? 0 : 1, i == 7 ? 2 : 7);
				assertWithin(out[address + 1] - bonus, i == 7 ? 15 : 8, i == 7 ? 30 : 20);
			}
		}
		for(int i = 2; i < 21; i++) {
			for(int j = 0; j < 6; j++) {
				int address = 1149991 + 26 * i + 520 * j;
				assertWithin(out[address], 1, 8);
				assertWithin(out[address + 1], 1, 15);
				// Byte 2 must be 17 times a number from 1 to 8, which puts that number in both
				// nibbles; for example, 3 gives 0x33.
				assertEquals(0, out[address + 2] % 17);
				assertWithin(out[address + 2] / 17, 1, 8);
				assertWithin(out[address + 3], 1, 15);
				assertEquals(out[address + 3], out[address + 4]);
			}
		}
	}

	@Test
	public void shopShuffleKeepsHealingSlotSixAndIdRanges() {
		byte[] rom = rom();
		// Slot 6 of the third list, at offset 3*6, holds 77 and must come out unchanged.
		rom[1044120 + 18] = 77;
		int[] weapons = {3, 26, 45, 1};
		int[] armors = {2, 14, 80, 130, 150, 13, 147, 1};
		for(int j = 0; j < weapons.length; j++) rom[1042695 + 3 * j] = (byte) weapons[j];
		for(int j = 0; j < armors.length; j++) rom[1043276 + 3 * j] = (byte) armors[j];
		byte[] out = randomize(rom, new RandoLogic("s", 10, 3, false, false, true, false, false));
		// Slot 0 of that list must be drawn from these seven ids.
		assertTrue(Arrays.asList(25, 26, 63, 72, 83, 84, 86).contains((int) out[1044120]));
		assertEquals(77, out[1044120 + 18]);
		Set<Integer> consumables = new HashSet<>();
		for(int i = 0; i < 8; i++) consumables.add((int) out[1044052 + 3 * i]);
		for(int i = 0; i < 12; i++) consumables.add((int) out[1044081 + 3 * i]);
		for(int i = 0; i < 9; i++) if(i != 6) consumables.add((int) out[1044120 + 3 * i]);
		// The lists give 8, 12 and 8 values, 28 in all; a set of size 28 means no id repeats
		// across the three lists.
		assertEquals(28, consumables.size());
		for(int c : consumables) assertWithin(c, 1, 90);
		// The input id picks the output range: 3 and 26 both map to 3-26, 45 maps to 45-68, and 1
		// stays 1; the first two weapon slots must also differ.
		int[][] weaponRanges = {{3, 26}, {3, 26}, {45, 68}, {1, 1}};
		for(int j = 0; j < weapons.length; j++) {
			assertWithin(out[1042695 + 3 * j] & 0xFF, weaponRanges[j][0], weaponRanges[j][1]);
		}
		assertFalse(out[1042695] == out[1042698]);
		// Likewise each armor id picks its own range, and 13, 147 and 1 stay fixed.
		int[][] armorRanges = {{2, 12}, {14, 24}, {73, 126}, {129, 146}, {149, 166}, {13, 13}, {147, 147}, {1, 1}};
		for(int j = 0; j < armors.length; j++) {
			assertWithin(out[1043276 + 3 * j] & 0xFF, armorRanges[j][0], armorRanges[j][1]);
		}
	}

	@Test
	public void heroRandomizerKeepsCapsAndHpGrowth() {
		byte[] rom = rom();
		// Fills the hero tables with 0 and 60 by address parity, values below and above every
		// checked range.
		for(int a = 0x113EB0; a < 0x114720 + 6 * 1416; a++) rom[a] = (byte) (a % 2 == 0 ? 0 : 60);
		// Level 0 HP of each of the six heroes is 50: the low byte is 50 and the high byte is 0
		// from rom().
		for(int j = 0; j < 6; j++) rom[0x112F20 + 2 * j] = 50;
		byte[] out = randomize(rom, new RandoLogic("s", 10, 3, true, false, false, false, false));
		for(int a = 0x113EB0; a < 0x114720 + 6 * 1416; a++) {
			// The first 24 bytes of each 120-byte record in the first block are not checked.
			if(a < 0x114180) {
				if((a - 0x113EB0) % 120 >= 24) assertWithin(out[a], 3, 14);
			}
			else if(a < 0x114720) {
				boolean first = (a - 0x114180) % 120 < 6;
				assertWithin(out[a], first ? 3 : 11, first ? 14 : 21);
			}
			else {
				// In the last block the first 6 bytes of each 354-byte record must fall in 11-21
				// and the rest in 23-33.
				boolean first = (a - 0x114720) % 354 < 6;
				assertWithin(out[a], first ? 11 : 23, first ? 21 : 33);
			}
		}
		for(int j = 0; j < 6; j++) {
			int previous = 50;
			for(int level = 1; level < 99; level++) {
				// HP is a little-endian 16-bit value, 2 bytes per hero and 12 bytes per level;
				// each level from 1 to 98 must add at least 3, and level 98 must end at 700-999.
				int address = 0x112F20 + 2 * j + 12 * level;
				int hp = (out[address] & 0xFF) + 256 * (out[address + 1] & 0xFF);
				assertWithin(hp - previous, 3, 999);
				previous = hp;
			}
			assertWithin(previous, 700, 999);
		}
	}

	@Test
	public void dropTableValuesDependOnChaosMode() {
		byte[] sane = randomize(rom(), new RandoLogic("s", 10, 3, false, false, false, true, false));
		byte[] chaos = randomize(rom(), new RandoLogic("s", 10, 3, false, false, false, true, true));
		Set<Integer> chaosValues = new HashSet<>();
		// 97 records of 16 bytes, first 9 bytes of each; chaos widens 31-88 to 1-89, and at least
		// one value must fall below 31.
		for(int i = 0; i <= 96; i++) {
			for(int j = 0; j < 9; j++) {
				assertWithin(sane[1164263 + 16 * i + j], 31, 88);
				assertWithin(chaos[1164263 + 16 * i + j], 1, 89);
				chaosValues.add((int) chaos[1164263 + 16 * i + j]);
			}
		}
		assertTrue(chaosValues.stream().anyMatch(v -> v < 31));
	}

	@Test
	public void sameSeedAndSettingsGiveSameBytes() {
		// The same seed and settings must reproduce every byte, while another seed must change at
		// least one.
		byte[] first = randomize(rom(), new RandoLogic("seed", 12, 4, true, true, true, true, false));
		assertArrayEquals(first, randomize(rom(), new RandoLogic("seed", 12, 4, true, true, true, true, false)));
		assertFalse(Arrays.equals(first, randomize(rom(), new RandoLogic("other", 12, 4, true, true, true, true, false))));
	}

	@Test
	public void monsterRanks() {
		// Ranks are not in id order: 96 ranks 3 but 88 ranks 4, and 97 and -1 both give 99.
		assertEquals(1, Config.monsterRank(0));
		assertEquals(2, Config.monsterRank(2));
		assertEquals(3, Config.monsterRank(96));
		assertEquals(4, Config.monsterRank(88));
		assertEquals(99, Config.monsterRank(97));
		assertEquals(99, Config.monsterRank(-1));
	}
}
