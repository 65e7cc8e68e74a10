/*
 * Holds program-wide settings and a fixed lookup that sorts monster ids into ranks 1 to 4.
 */
package rallarel;

public class Config
{
	// name of the randomizer software
	static String title = "Seiken Densetsu 3 Sin of Mana Randomizer";
	
	/**
	 * The switch maps every id from 0 to 96 to one of four ranks, and ids outside that range,
	 * including negatives, keep the default. For example, 13 gives 4, 85 gives 1 and 97 gives 99.
	 */
	public static int monsterRank(int monsterId)
	{
		// 99 is returned for any id that the switch does not list.
		int rank = 99;
		switch(monsterId)
		{
			case 0: case 1: case 3: case 6: case 15: case 18: case 33: case 46: case 48: case 52: case 64: case 72: case 83:
			case 84: case 85: case 93:
				rank = 1;
				break;
			case 2: case 4: case 7: case 9: case 11: case 19: case 21: case 24: case 27: case 29: case 34: case 37: case 39:
			case 40: case 41: case 43: case 47: case 50: case 53: case 56: case 57: case 59: case 65: case 66: case 68:
			case 70: case 73: case 79: case 86: case 89: case 91: case 94: case 95:
				rank = 2;
				break;
			case 5: case 8: case 10: case 12: case 16: case 20: case 22: case 25: case 30: case 31: case 35: case 44: case 49:
			case 51: case 54: case 58: case 60: case 61: case 67: case 69: case 71: case 74: case 75: case 76: case 77:
			case 78: case 80: case 81: case 87: case 90: case 92: case 96:
				rank = 3;
				break;
			case 13: case 14: case 17: case 23: case 26: case 28: case 32: case 36: case 38: case 42: case 45: case 55: case 62:
			case 63: case 82: case 88:
				rank = 4;
				break;
		}
		return rank;
	}
}
