/*
 * Builds the greenDAO schema for the app's models and generates the entity and DAO sources from
 * it. The entities are GameType, Player, Team, TeamMember and SavedScorecard. TeamMember joins a
 * team to a player through two to-one relations. For that reason addTeam and addPlayer return
 * their entities, and both must run before addTeamMember. Generation writes into a path relative
 * to the working directory.
 */
package com.peltelin.scorekeeper.daogenerator;

import de.greenrobot.daogenerator.DaoGenerator;
import de.greenrobot.daogenerator.Entity;
import de.greenrobot.daogenerator.Property;
import de.greenrobot.daogenerator.Schema;

public class ScorekeeperDaoGenerator {

    public static void main(String[] args) throws Exception {
        // The version number goes into the generated code as the schema version, and the string is
        // the package for the generated classes.
        Schema schema = new Schema(8, "com.peltelin.scorekeeper.models");

        addGameType(schema);
        // Java evaluates the arguments left to right, so Team is added before Player and both
        // exist before TeamMember refers to them.
        addTeamMember(schema, addTeam(schema), addPlayer(schema));
        addSavedScorecard(schema);

        // The relative path only resolves to the app's sources when this runs from the project
        // root.
        new DaoGenerator().generateAll(schema, "app/src/main/java/");
    }

    private static void addGameType(Schema schema) {
        Entity gameConfig = schema.addEntity("GameType");
        gameConfig.addIdProperty();
        gameConfig.addStringProperty("title");
        gameConfig.addStringProperty("summary");
        gameConfig.addIntProperty("startingScore");
        gameConfig.addStringProperty("rulesLink");
        gameConfig.addIntProperty("endingScore");
        gameConfig.addBooleanProperty("reversedScoring");
    }

    private static Entity addPlayer(Schema schema) {
        Entity playerConfig = schema.addEntity("Player");
        // Keep sections let hand-written code inside the generated Player class survive
        // regeneration.
        playerConfig.setHasKeepSections(true);
        playerConfig.addIdProperty();
        playerConfig.addStringProperty("name");
        playerConfig.addStringProperty("image");
        playerConfig.addIntProperty("wins");
        playerConfig.addIntProperty("losses");
        playerConfig.addIntProperty("ties");
        playerConfig.addDateProperty("lastActivity");
        // The generated Player class declares that it implements Participant, so players and teams
        // can be scored through one type.
        playerConfig.implementsInterface("Participant");

        return playerConfig;
    }

    private static Entity addTeam(Schema schema) {
        Entity teamConfig = schema.addEntity("Team");
        // Team mirrors Player's fields, keep sections and Participant interface.
        teamConfig.setHasKeepSections(true);
        teamConfig.addIdProperty();
        teamConfig.addStringProperty("name");
        teamConfig.addStringProperty("image");
        teamConfig.addIntProperty("wins");
        teamConfig.addIntProperty("losses");
        teamConfig.addIntProperty("ties");
        teamConfig.addDateProperty("lastActivity");
        teamConfig.implementsInterface("Participant");

        return teamConfig;
    }

    private static void addTeamMember(Schema schema, Entity team, Entity player) {
        Entity teamMemberConfig = schema.addEntity("TeamMember");
        teamMemberConfig.addIdProperty();
        // Each link row stores raw teamId and playerId columns, and the to-one relations resolve
        // those columns into Team and Player objects.
        Property teamIdProp =  teamMemberConfig.addLongProperty("teamId").getProperty();
        teamMemberConfig.addToOne(team, teamIdProp);
        Property playerIdProp =  teamMemberConfig.addLongProperty("playerId").getProperty();
        teamMemberConfig.addToOne(player, playerIdProp);
    }

    private static void addSavedScorecard(Schema schema) {
        // Records a scorecard kept in a named file, with its completed flag and last-activity
        // date.
        Entity scorecardFile = schema.addEntity("SavedScorecard");
        scorecardFile.addIdProperty();
        scorecardFile.addStringProperty("fileName");
        scorecardFile.addBooleanProperty("completed");
        scorecardFile.addDateProperty("lastActivity");
    }
}
