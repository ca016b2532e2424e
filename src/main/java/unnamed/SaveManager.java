/*
 * Saves and restores game state to a record store named recordPrefix plus the slot number.
 * saveGame writes static fields of GameState, Hero and DungeonMap into a RecordStorage buffer in a
 * fixed sequence. Each StreamLoadable in savers then appends its own data, and the bytes go into
 * the store's first record. loadGame reads them back in the same sequence, so a field added to one
 * method must go at the same position in the other, and array lengths must match those at save
 * time. After a successful save, the GameState slot summaries are updated.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class SaveManager {
	/**
	 * Extra participants in save and load, called in Vector order after every built-in field. The
	 * order must be the same when loading as when saving.
	 */
	public Vector savers;

	public SaveManager(GameMain game) {
		this.savers = new Vector();
	}

	public final boolean saveGame(int slot) {
		RecordStorage storage = new RecordStorage(GameState.recordPrefix + slot);

		// Date and time are taken in the GMT+8 zone. Calendar.MONTH is zero-based, hence the +1,
		// and the result is year.month.day. with a trailing dot.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
		String date = cal.get(Calendar.YEAR) + "." + (cal.get(Calendar.MONTH) + 1) + "." + cal.get(Calendar.DAY_OF_MONTH) + ".";
		storage.writeUTF(date);
		cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
		// HOUR runs 0-11, and PM adds 12, so 3 PM becomes 15.
		int hour = cal.get(Calendar.HOUR);
		if (cal.get(Calendar.AM_PM) == Calendar.PM) {
			hour += 12;
			if (hour == 24) {
				hour = 0;
			}
		}

		int minute = cal.get(Calendar.MINUTE);
		String separator = ":";
		// Pads single-digit minutes: hour 14 with minute 5 gives "14:05", while minute 30 gives
		// "14:30".
		if (minute < 10) {
			separator = separator + 0;
		}

		String time = hour + separator + minute;
		storage.writeUTF(time);
		// loadGame reads the level here but applies it only later, through playerStats.load.
		storage.writeInt(GameState.playerStats.level);
		storage.writeInt(GameState.spawnIndex);

		int i;
		for (i = 0; i < GameState.skillLevels.length; ++i) {
			storage.writeInt(GameState.skillLevels[i]);
		}

		storage.writeInt(GameState.lastMapId);

		for (i = 0; i < Hero.collectedCards.length; ++i) {
			for (int j = 0; j < Hero.collectedCards[i].length; ++j) {
				storage.writeInt(Hero.collectedCards[i][j]);
			}
		}

		// Inventory is stored as a count followed by each item's index, and loading rebuilds an
		// Item from each index.
		storage.writeInt(GameState.inventory.items.size());

		for (i = 0; i < GameState.inventory.items.size(); ++i) {
			storage.writeInt(((Item) GameState.inventory.items.elementAt(i)).index);
		}

		storage.writeBoolean(GameState.arrowHidden);
		storage.writeInt(GameState.playerStats.curHp);
		storage.writeInt(GameState.playerStats.curMp);
		storage.writeInt(GameState.playerStats.exp);
		storage.writeInt(GameState.playerStats.maxEnergy);
		storage.writeInt(Hero.gold);
		storage.writeInt(Hero.essence);
		storage.writeInt(Hero.cardForm);
		storage.writeInt(Hero.cardTier);

		for (i = 0; i < Hero.equippedTiers.length; ++i) {
			storage.writeInt(Hero.equippedTiers[i]);
		}

		for (i = 0; i < Hero.itemCounts.length; ++i) {
			storage.writeInt(Hero.itemCounts[i]);
		}

		for (i = 0; i < Hero.activatedCards.length; ++i) {
			for (int j = 0; j < Hero.activatedCards[i].length; ++j) {
				storage.writeInt(Hero.activatedCards[i][j]);
			}
		}

		storage.writeInt(Hero.score);
		storage.writeInt(Hero.killCount);

		for (i = 0; i < Hero.achieveFlags.length; ++i) {
			storage.writeInt(Hero.achieveFlags[i]);
		}

		for (i = 0; i < Hero.rewardsClaimed.length; ++i) {
			storage.writeInt(Hero.rewardsClaimed[i]);
		}

		for (i = 0; i < Hero.tierClaimed.length; ++i) {
			storage.writeInt(Hero.tierClaimed[i]);
		}

		storage.writeBoolean(Hero.transformed);
		storage.writeInt(Hero.currentForm);
		storage.writeInt(Hero.weaponStage);
		storage.writeInt(Hero.injectedEssence);
		storage.writeBoolean(Hero.doubleExp);
		storage.writeBoolean(GameState.inPrologue);
		storage.writeInt(DungeonMap.currentMap);
		storage.writeInt(DungeonMap.cursorX);
		storage.writeInt(DungeonMap.cursorY);
		storage.writeInt(DungeonMap.previousX);
		storage.writeInt(DungeonMap.previousY);
		storage.writeInt(GameState.coins);
		if (GameConfig.debug) {
			System.out.println("put money" + GameState.coins);
		}

		for (i = 0; i < GameState.quests.length; ++i) {
			storage.writeInt(GameState.quests[i].state);
		}

		// Global script variables are written as a count followed by label/value pairs in
		// enumeration order. Loading puts each back under its label.
		int size = GameState.globalVariables.size();
		if (GameConfig.debug) {
			System.out.println("saved const = " + size);
		}

		storage.writeInt(size);
		Enumeration elements = GameState.globalVariables.elements();

		while (elements.hasMoreElements()) {
			ScriptVariable item = (ScriptVariable) elements.nextElement();
			storage.writeUTF(item.label);
			storage.writeInt(item.getValue());
		}

		for (i = 0; i < savers.size(); ++i) {
			((StreamLoadable) this.savers.elementAt(i)).writeState(storage);
		}

		try {
			// Flushes the writer so that the byte array taken next holds every field written
			// above.
			storage.out.flush();
			byte[] data = storage.buffer.toByteArray();
			if (GameConfig.debug) {
				System.out.println("len=" + data.length);
			}

			// Passing true opens the store or creates it when absent.
			storage.store = RecordStore.openRecordStore(storage.storeName, true);
			if (GameConfig.debug) {
				System.out.println("databaseName=" + storage.storeName);
			}

			// the save always lives in the first record of the store
			if (storage.store.getNumRecords() > 0) {
				storage.store.setRecord(1, data, 0, data.length);
			} else {
				storage.store.addRecord(data, 0, data.length);
			}

			storage.store.closeRecordStore();

			storage.buffer.reset();
		} catch (Exception e) {
			// Any failure closes the store if it was opened and returns false, leaving the slot
			// summaries untouched.
			try {
				storage.store.closeRecordStore();
			} catch (Exception closeError) {
			}
			return false;
		}

		// Slot summaries change only after the record has been written.
		GameState.slotValid[slot] = true;
		GameState.slotNames[slot] = date;
		GameState.slotSubtitles[slot] = time;
		GameState.slotLevels[slot] = "等级:" + GameState.playerStats.level;
		GameState.slotMoney[slot] = GameState.spawnIndex;
		return true;
	}

	public final boolean loadGame(int slot) {
		// last step reached, reported when loading fails
		int step = 0;
		try {
			RecordStorage storage = new RecordStorage(GameState.recordPrefix + slot);
			// The date and time strings at the head of the record are read and discarded here.
			DataInputStream stream = new DataInputStream(new ByteArrayInputStream(storage.readRecord()));
			step = 1;
			stream.readUTF();
			step = 2;
			stream.readUTF();
			step = 3;
			int level = stream.readInt();
			step = 4;
			GameState.spawnIndex = stream.readInt();

			int i;
			for (i = 0; i < GameState.skillLevels.length; ++i) {
				step = 5;
				GameState.skillLevels[i] = stream.readInt();
			}

			GameState.lastMapId = stream.readInt();

			int j;
			for (i = 0; i < Hero.collectedCards.length; ++i) {
				for (j = 0; j < Hero.collectedCards[i].length; ++j) {
					step = 6;
					Hero.collectedCards[i][j] = stream.readInt();
				}
			}

			// A fresh Inventory replaces the current one, so loaded items are not merged with
			// those held before.
			GameState.inventory = new Inventory();
			int itemCount = stream.readInt();

			for (i = 0; i < itemCount; ++i) {
				int itemIndex = stream.readInt();
				step = 7;
				GameState.inventory.add(new Item(itemIndex));
			}

			step = 8;
			GameState.arrowHidden = stream.readBoolean();
			step = 9;
			// load(0, level) runs before curHp, curMp, exp and maxEnergy are assigned, so the
			// saved values are the ones left in place.
			GameState.playerStats.load(0, level);
			step = 10;
			GameState.playerStats.curHp = stream.readInt();
			step = 11;
			GameState.playerStats.curMp = stream.readInt();
			step = 12;
			GameState.playerStats.exp = stream.readInt();
			step = 13;
			GameState.playerStats.maxEnergy = stream.readInt();
			step = 14;
			Hero.gold = stream.readInt();
			step = 15;
			Hero.essence = stream.readInt();
			Hero.cardForm = stream.readInt();
			Hero.cardTier = stream.readInt();

			for (i = 0; i < Hero.equippedTiers.length; ++i) {
				step = 16;
				Hero.equippedTiers[i] = stream.readInt();
			}

			for (i = 0; i < Hero.itemCounts.length; ++i) {
				step = 17;
				Hero.itemCounts[i] = stream.readInt();
			}

			for (i = 0; i < Hero.activatedCards.length; ++i) {
				for (j = 0; j < Hero.activatedCards[i].length; ++j) {
					step = 18;
					Hero.activatedCards[i][j] = stream.readInt();
				}
			}

			step = 19;
			Hero.score = stream.readInt();
			Hero.killCount = stream.readInt();

			for (i = 0; i < Hero.achieveFlags.length; ++i) {
				step = 20;
				Hero.achieveFlags[i] = stream.readInt();
			}

			for (i = 0; i < Hero.rewardsClaimed.length; ++i) {
				step = 21;
				Hero.rewardsClaimed[i] = stream.readInt();
			}

			for (i = 0; i < Hero.tierClaimed.length; ++i) {
				step = 22;
				Hero.tierClaimed[i] = stream.readInt();
			}

			step = 23;
			Hero.transformed = stream.readBoolean();
			step = 24;
			Hero.currentForm = stream.readInt();
			step = 25;
			Hero.weaponStage = stream.readInt();
			step = 26;
			Hero.injectedEssence = stream.readInt();
			step = 27;
			// This saved boolean is read and not kept; reading it keeps the stream aligned with
			// the write sequence.
			stream.readBoolean();
			step = 28;
			GameState.inPrologue = stream.readBoolean();
			step = 29;
			// The saved map number is loaded before the cursor and previous positions are
			// restored, and refreshTileInfo runs only once all four are set.
			DungeonMap.loadMap(stream.readInt());
			step = 30;
			DungeonMap.cursorX = stream.readInt();
			step = 31;
			DungeonMap.cursorY = stream.readInt();
			step = 32;
			DungeonMap.previousX = stream.readInt();
			step = 33;
			DungeonMap.previousY = stream.readInt();
			step = 34;
			DungeonMap.refreshTileInfo();
			step = 35;
			GameState.coins = stream.readInt();

			for (i = 0; i < GameState.quests.length; ++i) {
				GameState.quests[i].state = stream.readInt();
			}

			// Existing global variables are cleared, so after loading only the saved ones exist.
			int flagCount = stream.readInt();
			GameState.globalVariables.clear();

			for (i = 0; i < flagCount; ++i) {
				step = 36;
				String name = stream.readUTF();
				int value = stream.readInt();
				ScriptVariable item = new ScriptVariable(name, value);
				GameState.globalVariables.put(name, item);
			}

			for (i = 0; i < this.savers.size(); ++i) {
				step = 37;
				((StreamLoadable) this.savers.elementAt(i)).readState(stream);
			}

			stream.close();
			return true;
		} catch (Exception e) {
			// Any exception, including a read past the end of a short record, lands here. step
			// shows the last section reached, for example 6 for the collected-card grid.
			System.out.println("loadGame =========================== " + e + "bug = ================= " + step);
			return false;
		}
	}
}
