/*
 * Creates and deletes game types, players, teams, team memberships and saved-scorecard records
 * through one DaoSession, taking default names from string resources of the supplied Context.
 * Deleting a player or team first removes its image file and every membership row that points at
 * it, then deletes the entity itself. Bulk methods loop over IDs and pass each one to the
 * single-ID method, which loads the entity and then deletes it.
 */
package com.peltelin.scorekeeper.models;

import android.content.Context;

import com.peltelin.scorekeeper.R;
import com.peltelin.scorekeeper.utilities.StaticUtils;

import java.util.Date;

public class ModelUtils {

    private Context context;
    private DaoSession daoSession;

    public ModelUtils(Context instigator, DaoSession session) {
        context = instigator;
        daoSession = session;
    }

    /**
     * A null id lets the insert assign the key, which insert returns; the new row gets the default
     * title and summary, starting score 0, an empty rules link, no ending score and normal
     * scoring.
     */
    public long newGameType() {

        GameTypeDao dao = daoSession.getGameTypeDao();
        GameType entry = new GameType(null, context.getString(R.string.default_game_title), context.getString(R.string.default_game_summary), 0, "", null, false);
        return dao.insert(entry);

    }

    public void deleteGameType(GameType g) {
        GameTypeDao dao = daoSession.getGameTypeDao();
        dao.delete(g);
    }

    /**
     * Loads the full entity first so the object-based delete can be reused.
     */
    public void deleteGameType(long gameTypeID) {
        GameTypeDao dao = daoSession.getGameTypeDao();
        deleteGameType(dao.load(gameTypeID));
    }

    public void deleteGameTypes(long[] gameTypeIDs) {
        for (long id : gameTypeIDs) {
            deleteGameType(id);
        }
    }

    public long newPlayer()
    {
        PlayerDao dao = daoSession.getPlayerDao();
        Player p = new Player(null, context.getString(R.string.default_player_name), null, 0, 0, 0, new Date());
        return dao.insert(p);
    }

    /**
     * Memberships are removed before the player row so no membership is left pointing at a player
     * that no longer exists.
     */
    public void deletePlayer(Player p)
    {
        StaticUtils.deleteFile(p.getImage());
        deleteTeamMembers(p);

        PlayerDao dao = daoSession.getPlayerDao();
        dao.delete(p);
    }

    public void deletePlayer(long playerID)
    {
        PlayerDao dao = daoSession.getPlayerDao();
        deletePlayer(dao.load(playerID));
    }

    public void deletePlayers(long[] playerIDs)
    {
        for(long id : playerIDs) {
            deletePlayer(id);
        }
    }

    public long newTeam()
    {
        TeamDao dao = daoSession.getTeamDao();
        Team t = new Team(null, context.getString(R.string.default_team_name), null, 0, 0, 0, new Date());
        return dao.insert(t);
    }

    public void deleteTeam(Team t)
    {
        StaticUtils.deleteFile(t.getImage());
        deleteTeamMembers(t);

        TeamDao dao = daoSession.getTeamDao();
        dao.delete(t);
    }

    public void deleteTeam(long teamID)
    {
        TeamDao dao = daoSession.getTeamDao();
        deleteTeam(dao.load(teamID));
    }

    public void deleteTeams(long[] teamIDs)
    {
        for(long id : teamIDs) {
            deleteTeam(id);
        }
    }

    /**
     * A null id leaves the key to the database; insertOrReplace stores the row for the given team
     * and player IDs.
     */
    public void addTeamMember(long teamID, long playerID)
    {
        TeamMemberDao dao = daoSession.getTeamMemberDao();
        TeamMember tm = new TeamMember(null, teamID, playerID);
        dao.insertOrReplace(tm);
    }

    public void addTeamMembers(long teamID, long[] playerIDs)
    {
        for(long id : playerIDs) {
            addTeamMember(teamID, id);
        }
    }


    /**
     * Runs one bulk SQL delete on rows matching the team id; membership objects already cached in
     * the session's identity scope stay in memory.
     */
    public void deleteTeamMembers(Team t)
    {
        TeamMemberDao dao = daoSession.getTeamMemberDao();
        dao.queryBuilder().where(TeamMemberDao.Properties.TeamId.eq(t.getId())).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public void deleteTeamMembers(Player p)
    {
        TeamMemberDao dao = daoSession.getTeamMemberDao();
        dao.queryBuilder().where(TeamMemberDao.Properties.PlayerId.eq(p.getId())).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Both conditions must match, so only one player's membership in one team is deleted.
     */
    public void deleteTeamMembers(Team t, Player p)
    {
        TeamMemberDao dao = daoSession.getTeamMemberDao();
        dao.queryBuilder().where(
                TeamMemberDao.Properties.TeamId.eq(t.getId()),
                TeamMemberDao.Properties.PlayerId.eq(p.getId())
        ).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public void deleteScorecardFile(String fileName)
    {
        // unique() yields null when no row has this file name, in which case nothing is deleted.
        SavedScorecard sFile = daoSession.getSavedScorecardDao().queryBuilder().where(SavedScorecardDao.Properties.FileName.eq(fileName)).unique();
        if(sFile != null) {
            daoSession.getSavedScorecardDao().delete(sFile);
        }
    }
}
