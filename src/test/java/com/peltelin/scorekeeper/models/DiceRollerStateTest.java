/*
 * Checks how `DiceRollerState` inserts and rolls dice. It also checks that the class throws on bad
 * die indexes and on a one-sided die.
 */
package com.peltelin.scorekeeper.models;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class DiceRollerStateTest {

    @Test
    public void diceRollWithinTheirFaces() {
        DiceRollerState dice = new DiceRollerState(0);
        dice.insertDie(0, 4);
        // Inserting at index 0 pushes the four-sided die to index 1.
        dice.insertDie(0, 20);
        assertEquals(20, dice.getFaceCount(0));
        assertEquals("a new die shows its highest face", 4, dice.getValue(1));
        // Two hundred rolls check that each die stays within its own face range.
        for (int i = 0; i < 200; i++) {
            int[] values = dice.rollAll();
            assertTrue(values[0] >= 1 && values[0] <= 20);
            assertTrue(values[1] >= 1 && values[1] <= 4);
        }
    }

    @Test
    public void badIndexesAndSidesAreRefused() {
        DiceRollerState dice = new DiceRollerState(2);
        for (int index : new int[]{-1, 2}) {
            try {
                dice.rollDie(index);
                fail("rolled die " + index);
            } catch (IndexOutOfBoundsException expected) {
            }
        }
        try {
            // A one-sided die is refused with the same exception type as a bad index.
            dice.setNumSides(0, 1);
            fail("a one-sided die");
        } catch (IndexOutOfBoundsException expected) {
        }
        dice.setNumSides(0, 8);
        assertEquals(8, dice.getFaceCount(0));
    }
}
