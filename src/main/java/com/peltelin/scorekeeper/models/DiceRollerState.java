/*
 * Keeps the state of a dice roller: an ordered list of dice, each with its own face count, last
 * value and random source, plus a sound on/off flag. Dice are addressed by list position, so
 * inserting or removing a die shifts the index of every die after it. Roll and read methods return
 * either one die's value or an array of all values in list order.
 */
package com.peltelin.scorekeeper.models;

import java.util.ArrayList;
import java.util.Random;

public class DiceRollerState {

    /**
     * Public and mutable, so callers can change the list directly without going through the index
     * checks below.
     */
    public ArrayList<DieModel> myDice;
    private boolean soundEnabled = true;


    public DiceRollerState(int numDice) {
        myDice = new ArrayList<DieModel>();
        for(int i = 0; i < numDice; i++) {
            myDice.add(new DieModel());
        }

    }

    public int getNumDice() {
        return myDice.size();
    }

    public void addDie() {
        myDice.add(new DieModel());
    }

    public void addDie(int faceCount) {
        myDice.add(new DieModel(faceCount));
    }

    public void insertDie(int index, int faceCount) {
        myDice.add(index, new DieModel(faceCount));
    }

    public void removeDie(int dieIndex) throws IndexOutOfBoundsException {
        myDice.remove(dieIndex);
    }

    /**
     * Removes the last die; on an empty list the index becomes -1 and ArrayList throws
     * IndexOutOfBoundsException.
     */
    public void removeDie() throws IndexOutOfBoundsException {
        removeDie(myDice.size() - 1);
    }

    public int[] rollAll() {
        int[] result = new int[myDice.size()];

        for(int i = 0; i < myDice.size(); i++) {
            result[i] = myDice.get(i).roll();
        }

        return result;
    }

    public int rollDie(int dieIndex) throws IndexOutOfBoundsException {
        if( dieIndex < 0 || dieIndex >= myDice.size() ) {
            throw new IndexOutOfBoundsException("Invalid die index!");
        }
        return myDice.get(dieIndex).roll();
    }

    public int[] getValues() {
        int[] result = new int[myDice.size()];

        for(int i = 0; i < myDice.size(); i++) {
            result[i] = myDice.get(i).getValue();
        }

        return result;
    }

    public int getValue(int dieIndex) throws IndexOutOfBoundsException {
        if( dieIndex < 0 || dieIndex >= myDice.size() ) {
            throw new IndexOutOfBoundsException("Invalid die index!");
        }
        return myDice.get(dieIndex).getValue();
    }

    public int getFaceCount(int dieIndex) {
        if( dieIndex < 0 || dieIndex >= myDice.size() ) {
            throw new IndexOutOfBoundsException("Invalid die index!");
        }
        return myDice.get(dieIndex).faceCount;
    }

    public void setNumSides(int dieIndex, int numSides) {
        if( dieIndex < 0 || dieIndex >= myDice.size() ) {
            throw new IndexOutOfBoundsException("Invalid die index!");
        }
        // Fewer than two sides is rejected with the same exception type used for a bad index.
        if( numSides < 2 ) {
            throw new IndexOutOfBoundsException("Must specify at least 2 sides");
        }
        myDice.get(dieIndex).faceCount = numSides;

    }

    public boolean soundEnabled() {
        return soundEnabled;
    }

    public void enableSound() {
        soundEnabled = true;
    }

    public void disableSound() {
        soundEnabled = false;
    }

    /**
     * Each die starts out showing its face count, so a default die reads 6 until it is first
     * rolled.
     */
    private class DieModel {

        private int myValue = 0;
        private Random myRandom = new Random();

        public int faceCount;

        public DieModel(int sides) {
            faceCount = sides;
            myValue = sides;
        }

        public DieModel() {
            this(6);
        }

        /**
         * nextInt(faceCount) yields 0 to faceCount-1 and adding 1 shifts that to 1 to faceCount;
         * for six faces, 0..5 becomes 1..6. faceCount must be positive or nextInt throws
         * IllegalArgumentException.
         */
        public int roll() {
            myValue = myRandom.nextInt(faceCount) + 1;
            return myValue;
        }

        public int getValue() {
            return myValue;
        }
    }
}
