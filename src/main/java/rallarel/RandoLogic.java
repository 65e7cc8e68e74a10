/*
 * Rewrites the byte array in romData in place. randomizedData seeds one java.util.Random from the
 * seed string, always changes enemy stats, and can also change weapon and armor stats, shop stock
 * and hero stats. Every step draws from that single generator in a fixed order. The same seed and
 * options therefore reproduce the same output, while adding, removing or reordering any draw
 * shifts every later result. romData must be assigned before randomizedData runs, and that same
 * array is returned.
 */
package rallarel;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class RandoLogic {

	protected byte[] romData = null;
	private String seed = "123";
	private int difficulty = 10;
	private int statVariance = 3;
	private boolean heroRand;
	private boolean equipRand;
	private boolean shopShuffle;
	private boolean dropTable;
	private boolean chaosMode;
	/**
	 * Created by applySeed at the start of each randomizedData call, so it is null before the
	 * first call.
	 */
	private Random random = null;
	
	/**
	 * Parameters map in order to seed, difficulty, statVariance, then the hero, equipment, shop,
	 * drop-table and chaos flags.
	 */
	RandoLogic(String s, int d, int v, boolean h, boolean e, boolean ss, boolean dt, boolean sc){
		seed = s;
        difficulty = d;
        statVariance = v;
        heroRand = h;
        equipRand = e;
        shopShuffle = ss;
        dropTable = dt;
        chaosMode = sc;
	}
	
	/**
	 * Returns null when no data is loaded. Otherwise it reseeds, runs the enemy step, then the
	 * optional steps in the order equipment, shops, heroes; that order decides which random draws
	 * each step receives.
	 */
	protected byte[] randomizedData() {
		if(romData == null) {
			return null;
		}
		System.out.println("Seed = " + seed);
		System.out.println("difficulty = " + difficulty);
		System.out.println("statVariance = " + statVariance);
		System.out.println("heroRand = " + heroRand);
		System.out.println("equipRand = " + equipRand);
		System.out.println("shopShuffle = " + shopShuffle);
		System.out.println("chaosMode = " + chaosMode);

	   applySeed();

	    enemyStatTable(0, 263);
	    if(equipRand) { //check if box checked
			weaponArmorStats();
	    }
	    if(shopShuffle) { //check if box checked
			shopShuffle();
	    }
	    if(heroRand) { //check if box checked
		    heroStats();
	    }
		
	    return romData;
	}

	/**
	 * Seeds the random generator with the first 8 bytes of the MD5 hash of the seed string
	 */
	private void applySeed() {		
		long seedL = 0;
		// A null seed leaves seedL at 0, as does any exception thrown while hashing.
		if(seed != null) {
			try {
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				md5.update(StandardCharsets.UTF_8.encode(""));
				// ByteBuffer defaults to big-endian, so the first digest byte becomes the most
				// significant byte of the long.
				ByteBuffer buffer = ByteBuffer.allocate(Long.BYTES);
				byte[] bytes = md5.digest(seed.getBytes("UTF-8"));
				bytes = Arrays.copyOfRange(bytes, 0, Long.BYTES);
				buffer.put(bytes);
				buffer.flip();//need flip 
				// After flip the position is 0 and the limit 8; without it getLong would throw at
				// position 8, and the catch would leave the seed at 0.
				seedL  = buffer.getLong();		
			}
			catch(Exception ex) {}
		}
			
		random = new Random(seedL);
	}
	
	/**
	 * Give the enemies new stats randomly 
	 * difficulty affects the average!
	 */
	private void enemyStatTable(int firstId, int lastId) {
		// Four tables. In each one, an enemy id indexes copies 256 bytes apart; offset 1536
		// supplies the easy value, 512 the normal value and 0 the hard value.
		int[] types = {0x554000, 0x555000, 0x556000, 0x558000};
		
		for(int i = firstId; i <= lastId; i++) {
			
			if(i < 128 || i >= 134) {//ids 128 to 133 are left untouched
				//random points total
				for(int j = 0; j < types.length; j++) {
					// With difficulty 10 and statVariance 3 this yields 7 to 13, centred on the
					// normal value.
					int targetPoint = difficulty + random.nextInt(2*statVariance+1) - statVariance;
					if(targetPoint < 0) {
						targetPoint = 0;
					}
					if(!chaosMode && targetPoint > 20) {
						targetPoint = 20;
					}
					int targetDamage = 0;
					if(targetPoint < 10) {
						//interpolate between the easiest and the normal value
						int wussDamage = (romData[types[j] + i + 1536] & 0xFF);
						int normDamage = (romData[types[j] + i + 512] & 0xFF);
						// Integer math, e.g. targetPoint 5, easy 20, normal 40: 5*20/10+20 = 30.
						targetDamage = (targetPoint * (normDamage - wussDamage) / 10) + wussDamage;
					}
					else {
						//interpolate between the normal and the hard value
						int normDamage = (romData[types[j] + i + 512] & 0xFF);
						int hardDamage = (romData[types[j] + i] & 0xFF);
						// E.g. targetPoint 15, normal 40, hard 60 gives 50; in chaos mode
						// targetPoint can pass 20 and extrapolate beyond the hard value, so 25
						// gives 70.
						targetDamage = (((targetPoint-10)*(hardDamage - normDamage)/10) + normDamage);
					}
					if(targetDamage < 1) {
						targetDamage = 1;
					}
					if(targetDamage > 255) {
						targetDamage = 255;
					}
					
					// Overwrites offsets 0 through 1024, including the normal and hard sources,
					// but not the easy value at 1536.
					for(int k = 0; k < 5; k++) {
						romData[types[j] + i + 256*k] = (byte) targetDamage;
					}
				}
				
				// Skipped entirely when statVariance is 0, including the offset-5 byte; records
				// are 36 bytes per enemy.
				if(statVariance > 0) {
					// One of 0, 32, 64, 96, 128 or 160.
					romData[1114117 + 36*i] = (byte) (32 * random.nextInt(6));
					for(int j = 8; j < 16; j++) {
						if(j == 9 || j == 10) { //bytes 9 and 10 are not changed
							continue;
						}
						// Java bytes are signed, so 0x85 reads as -123; the masks below turn that
						// into magnitude 5, giving -5.
						int value = romData[1114112 + 36*i +j];
						if((value & 0x80) != 0) { //sign-magnitude negative value
							value = -1 * Math.abs(value & 0x7F);
						}
						//chaos mode doubles the variance
						value += (chaosMode ? 2 : 1) * (random.nextInt(2*statVariance+1) - statVariance);
						// Clamping to plus or minus 127 keeps the magnitude in 7 bits so the sign
						// bit can be re-added; -5 is stored back as 0x85.
						if(value > 127) {
							value = 127;
						}
						if(value < -127) {
							value = -127;
						}
						if(value < 0) {
							value = Math.abs(value) | 0x80;
						}
						romData[1114112 + 36*i + j] = (byte)value;
					}
				}
				
				// Drop rows and replacement enemies are written only for ids 0 to 96.
				if(i <= 96) {
					if(dropTable) {
						for(int j = 0; j < 9; j++) { //9 rows
							int range = 58;
							int base = 31;
							if(chaosMode) {
								range = 89;
								base = 1;
							}
							// Normally 31 to 88; in chaos mode 1 to 89.
							int value = random.nextInt(range) + base;
							romData[1164263 + 16*i + j] = (byte) value;
						}
					}
					
					//random enemies, rerolled until the rank differs by more than one (at most 21 tries)
					for(int j = 0; j < 2; j++) {
						int value = 0;
						int count = 0;
						boolean requirement = false;
						do {
							// Candidate ids are 0 to 95, and chaos mode accepts the first draw.
							value = random.nextInt(96);
							if(chaosMode || count > 20 || Math.abs(Config.monsterRank(i) - Config.monsterRank(value)) > 1) {
								requirement = true;
							}
							count++;
						} while(!requirement);
						// Two replacement slots per enemy, 256 bytes apart.
						romData[5242880 + i + 256*j] = (byte) value;
					}
				}
			}
		}
		if(chaosMode) {
			romData[4201334] = (byte) 0x50;
		}
	}
	
	/**
	 * Change the weapon and armor stats 
	 */
	private void weaponArmorStats() {
		// Never below 2, so equipment always gets a spread of at least -2 to 2.
		int equipVariance = statVariance < 2 ? 2 : statVariance; 
		//WEAPON
		for(int i = 2; i < 27; i++) {
			// Weapons 2 to 26, 22 bytes each; bytes 0 and 1 hold attack and added attack.
			int address = 1141077 + 22*i;
			
			int diff = random.nextInt(2*equipVariance+1) - equipVariance;
			int attack = romData[address];
			int addAtk = romData[address+1];
			if(i == 7) {
				// Quarter of diff, truncated toward zero: diff 3 changes nothing and -5 lowers
				// attack by one.
				attack += diff/4;
				addAtk += diff;
				if(attack < 0) {
					attack = 0;
				}
				if(attack > 2) {
					attack = 2;
				}
				if(addAtk < 15) {
					addAtk = 15;
				}
				if(addAtk > 30) {
					addAtk = 30;
				}
			}
			else {
				// E.g. diff 5 raises attack by 2 and added attack by 5 before clamping.
				attack += diff/2;
				addAtk += diff;
				if(attack < 1) {
					attack = 1;
				}
				if(attack > 7) {
					attack = 7;
				}
				if(addAtk < 8) {
					addAtk = 8;
				}
				if(addAtk > 20) {
					addAtk = 20;
				}
			}
			//same values for all six copies of the entry
			for(int j = 0; j < 6; j++) {
				// Copies are 924 bytes apart and share attack and base modifier; copies 3 and 4
				// add 2.
				address = 1141077 + 22*i + 924*j;
				romData[address] = (byte)attack;
				
				int modifier = addAtk;
				if(j == 3 || j == 4) {
					modifier+= 2;
				}
				romData[address+1] = (byte)modifier;
			}			
		}
		
		
		//ARMOR
		for(int i = 2; i < 21; i++) {
			// Armors 2 to 20, 26 bytes each, with separate draws for physical and magic defense.
			int address = 1149991 + 26*i;
			
			int diffDef = random.nextInt(2*equipVariance+1) - equipVariance;
			int diffMDef = random.nextInt(2*equipVariance+1) - equipVariance;
			int defense = romData[address];
			int addef = romData[address+1];
			// Only the low nibble is read as the magic value.
			int mdefense = romData[address+2] & 0xF;
			int amdef = romData[address+3];
			
			defense += diffDef/2;
			addef += diffDef;
			if(defense < 1) {
				defense = 1;
			}
			if(defense > 8) {
				defense = 8;
			}
			
			mdefense += diffMDef/2;
			amdef += diffMDef;
			if(mdefense < 1) {
				mdefense = 1;
			}
			if(mdefense > 8) {
				mdefense = 8;
			}
			
			for(int j = 0; j < 6; j++) {
				address = 1149991 + 26*i + 520*j;
				
				//magic multiplier stored in both nibbles
				int modefense = mdefense + 16*mdefense;
				
				//the adjustments carry over to the following copies
				switch(j) {
				case 0:
					addef+= 2;
					break;
				case 1:
					addef--;
					amdef--;
					break;
				case 3:
				case 4:
					amdef+= 2; 
					break;
				case 5:
					addef++;
					amdef++;
					break;
					default:
				}//end case
				// Starting from addef 6 and amdef 5, copies 0 to 5 get 8,7,7,7,7,8 and
				// 5,4,4,6,8,9. Only these per-copy values are clamped to 1 to 15; the running
				// totals are not.
				int modDef = addef;
				int modAmDef = amdef;
				
				if(modDef < 1) {
					modDef = 1;
				}
				if(modDef > 15) {
					modDef = 15;
				}
				if(modAmDef < 1) {
					modAmDef = 1;
				}
				if(modAmDef > 15) {
					modAmDef = 15;
				}
				romData[address] = (byte)defense;
				romData[address+1] = (byte) modDef;
				romData[address+2] = (byte) modefense;
				romData[address+3] = (byte) modAmDef;
				// Bytes 3 and 4 receive the same value.
				romData[address+4] = (byte) modAmDef;
			}//end for elemental defences	
		}//end armor for
	}
	
	/**
	 * Changes the stats of heroes
	 */
	private void heroStats() {
		int heroStatVariance = statVariance < 2 ? 2 : statVariance;
		//for each hero
		for(int i = 0; i < 6; i++) {
			int []diff;
			boolean requirement = false; //variance shouldn't be poor for all stats, but it can for some
			do {
				diff = new int[6];
				int diffSum = 0;
				//each stat
				for(int j = 0; j < 6; j++) {
					diff[j] = random.nextInt(2*heroStatVariance+1) - heroStatVariance;
					diffSum += diff[j];
				}
				// Rerolls all six until they sum to at least -5; chaos mode accepts any set.
				if(chaosMode || diffSum >= -5) {
					requirement = true;
				}
			}while(!requirement);
			
			// The same diff per stat feeds every table below, so a hero leans the same way in
			// each.
			for(int j = 4; j < 20; j++) {
				// Rows 4 to 19 of 6 stat bytes, 120 bytes per hero.
				int address = 0x113EB0 + (i * 120) + (6 * j);
				for(int k = 0; k < 6; k++) {
					// (diff+3)/5 truncates toward zero: diff -3 adds 0, diff 2 adds 1, diff -8
					// subtracts 1.
					int value = romData[address + k] + ((diff[k] + 3) / 5);
					if(value < 3) {
						value = 3;
					}
					if(value > 14) {
						value = 14;
					}
					romData[address + k] = (byte)value;
				}
			}
			
			for(int j = 0; j < 2; j++) {
				for(int k = 0; k < 20; k++) {
					// Two groups of 20 rows, 240 bytes per hero; row 0 of each group uses the
					// first table's scale and range.
					int address = 0x114180 + (i * 240) + (6 * k) + (j * 120);
					for(int l = 0; l < 6; l++) {
						//first level
						if(k == 0) {
							int value = romData[address + l] + ((diff[l] + 3) / 5);
							if(value < 3) {
								value = 3;
							}
							if(value > 14) {
								value = 14;
							}
							romData[address + l] = (byte)value;
						}
						else {//other levels
							// (diff+1)/3: diff 2 adds 1, -3 adds 0, -4 subtracts 1.
							int value = romData[address + l] + ((diff[l] + 1) / 3);
							if(value < 11) {
								value = 11;
							}
							if(value > 21) {
								value = 21;
							}
							romData[address + l] = (byte)value;
						}
					}
				}
			}
			
			for(int j = 0; j < 4; j++) {
				for(int k = 0; k < 59; k++) {
					// Four groups of 59 rows, 354 bytes per group and 1416 per hero; row 0 uses
					// the one-third scale, and later rows add diff in full.
					int address = 0x114720 + (i * 1416) + (6 * k) + (j * 354);
					for(int l = 0; l < 6; l++) {
						if(k == 0) {
							int value = romData[address + l] + ((diff[l] + 1) / 3);
							if(value < 11) {
								value = 11;
							}
							if(value > 21) {
								value = 21;
							}
							romData[address + l] = (byte)value;
						}
						else {
							int value = romData[address + l] + diff[l];
							if(value < 23) {
								value = 23;
							}
							if(value > 33) {
								value = 33;
							}
							romData[address + l] = (byte)value;
							
						}
					}
				}	
			}
		}
		
		//HP/MP growth per level, 16-bit little-endian values, 12 bytes per level
		int []previousValue = new int[6];
		for(int i = 0; i < 99; i++) {
			for(int j = 0; j < 6; j++) {
				int address = 0x112F20 + 2*j + (12*i);
				
				int currentVal = (romData[address] & 0xFF) + (256 * (romData[address+1] & 0xFF));
				if(i == 0) { //starting level
					previousValue[j] = currentVal; 
				}
				else {
					// Draw bound relative to the previous randomized value. E.g. previous 100,
					// stored 110, i 8, statVariance 3: max is 15, the draw is 100 to 114, and the
					// +3 floor below makes it 103 to 114.
					int max =  currentVal + ((i / 4) + statVariance);
					max -= previousValue[j];
					if(max < 3) {
						max = 3;
					}
					currentVal = previousValue[j] + random.nextInt(max);
					
					// These floors apply to all six values of the level.
					if(i == 24 && currentVal < 180) { //25th
						currentVal = 180;
					}
					if(i == 49 && currentVal < 350) {
						currentVal = 350;
					}
					if(i == 74 && currentVal < 520) {
						currentVal = 520;
					}
					if(i == 98 && currentVal < 700) { //99th
						currentVal = 700;
					}
					//minimum growth of 3 per level
					if(currentVal < previousValue[j] + 3) { 
						currentVal = previousValue[j] + 3;
					}
					// The cap comes last, so it overrides the +3 growth once a value reaches it.
					if(currentVal > 999) {
						currentVal = 999;
					}
					// Stored little-endian; previousValue then holds the randomized value, so
					// growth compounds from it.
					romData[address+1] = (byte) (currentVal / 256);
					romData[address] = (byte) (currentVal % 256);
					previousValue[j] = currentVal;		
				}
			}
		}
	}
	
	/**
	 * Shuffles all the items in the shops
	 */
	private void shopShuffle() {
		// Ids already placed in the three consumable shops. Each draw from 1 to 90 repeats until
		// it finds an unused id, and at most 29 slots are filled, so one always exists.
		List<Integer> consumables = new ArrayList<Integer>();
		
			for(int i = 0; i < 9; i++) {
				int item = 0;
				
				if(!chaosMode && i == 0) {
					int[] healItems = new int[]{25, 26, 63, 72, 83, 84, 86};
					item = healItems[random.nextInt(healItems.length)]; //first item always a healing item
				}
				else if(!chaosMode && i == 6) {
					continue; //slot 6 is kept outside chaos mode
				}
				else {
					do {
						item = random.nextInt(90) + 1;
					}while(consumables.contains(item));
				}
				consumables.add(item);
				// Entries are 3 bytes apart, and only the first byte of each is written.
				romData[1044120 + 3*i] = (byte)item;
							
			}
			for(int i = 0; i < 8; i++) {
				int item = 0;
				do {
					item = random.nextInt(90) + 1;
				}while(consumables.contains(item));
				consumables.add(item);
				romData[1044052 + 3*i] = (byte)item;
			}
			
			for(int i = 0; i < 12; i++) {
				int item = 0;
				do {
					item = random.nextInt(90) + 1;
				}while(consumables.contains(item));
				consumables.add(item);
				romData[1044081 + 3*i] = (byte)item;
			}
			
			List<Integer> weapons = new ArrayList<Integer>();
			List<Integer> armors = new ArrayList<Integer>();
			List<Integer> helms = new ArrayList<Integer>();
			List<Integer> accessoires = new ArrayList<Integer>();
			
			for(int i = 3; i < 27; i++) {
				weapons.add(i);
			}
			for(int i = 129; i < 147; i++) {
				armors.add(i);
			}
			for(int i = 2; i < 13; i++) {
				helms.add(i);
			}
			for(int i = 73; i < 127; i++) {
				accessoires.add(i);
			}
			
			// Each list becomes a permutation of its id range, used as a lookup from old id to new
			// id.
			Collections.shuffle(weapons, random);
			Collections.shuffle(armors, random);
			Collections.shuffle(helms, random);
			Collections.shuffle(accessoires, random);
			
			int[] weaponShops = new int[] {1042695, 1042732, 1042769, 1042842, 1042897, 1042952, 1043007, 1043062};
			
			//each shop list ends with a 0 entry; ids repeat every 42 values
			for(int i = 0; i < weaponShops.length; i++) {
				int j = 0;
				boolean running = true;
				do {
					int currentValue = (romData[weaponShops[i] + 3*j] & 0xFF);
					if(currentValue != 0) {
						int c = 0;
						// E.g. 50 becomes 8 with c 1, and 8-3 = 5 maps to weapons.get(5) + 42,
						// keeping the same multiple of 42.
						while(currentValue > 42) {
							currentValue -= 42;
							c++;
						}
						
						if(currentValue < 3) { //values below 3 are left untouched
							j++;
						}
						else {
							currentValue -= 3;
							int newValue = weapons.get(currentValue) + (c * 42);
							romData[weaponShops[i] + 3*j] = (byte) newValue;
							j++;
						}

					}
					else {
						running = false;
					}
				}while(running);
			}
			
			int[] armorShops = new int[] {1043276, 1043349, 1043422, 1043468, 1043541, 1043614, 1043687, 1043760, 1043833, 1043906, 1043979};
			
			//helms, accessories and armors each use their own id range
			for(int i = 0; i < armorShops.length; i++) {
				int j = 0;
				boolean running = true;
				do {
					int currentValue = (romData[armorShops[i] + 3*j] & 0xFF);
					if(currentValue == 0) {
						running = false;
					}
					else {
						int start = 0;
						int range = 0;
						int minimum = 0;
						List<Integer> dataList = null;
						// Values of 247 and above match no band and stay unchanged.
						if(currentValue < 73) {
							start = 1;
							range = 12;
							minimum = 2;
							dataList = helms;
						}
						else if(currentValue < 127) {
							start = 73;
							range = 255;
							minimum = 73;
							dataList = accessoires;
						}
						else if(currentValue < 247) {
							start = 127;
							range = 20;
							minimum = 129;
							dataList = armors;
						}
						if(start != 0 && range != 0 && dataList != null) {
							int c = 0;
							// Helm values fold by 12 and armor values by 20, e.g. 160 becomes 140
							// with c 1 and maps to armors.get(11) + 20. Accessory values never
							// reach 328, so c stays 0.
							while(currentValue >= start + range) {
								currentValue -= range;
								c++;
							}
							// Values left below the band minimum, such as 127 or 128, stay
							// unchanged.
							if(currentValue >= minimum) {
								int newValue = dataList.get(currentValue - minimum) + (c * range);
								romData[armorShops[i] + 3*j] = (byte) newValue;
							}
						}
						// Every nonzero entry moves on to the next 3-byte entry; the first 0 ends
						// that shop.
						j++;
					}
				}while(running);
			}
}

}
