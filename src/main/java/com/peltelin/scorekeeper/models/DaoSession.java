/*
 * Holds one greenDAO session over a single SQLite database, owning one DAO for each of five entity
 * types: game types, teams, players, team memberships and saved scorecards. The constructor copies
 * each shared DaoConfig, gives the copy an identity scope of the requested type, builds the DAO on
 * it and registers it under its entity class, so the generic session methods can route a bare
 * entity to its DAO. Callers then fetch DAOs through the getters, and clear() drops cached
 * entities from every scope.
 */
package com.peltelin.scorekeeper.models;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig gameTypeDaoConfig;
    private final DaoConfig teamDaoConfig;
    private final DaoConfig playerDaoConfig;
    private final DaoConfig teamMemberDaoConfig;
    private final DaoConfig savedScorecardDaoConfig;

    private final GameTypeDao gameTypeDao;
    private final TeamDao teamDao;
    private final PlayerDao playerDao;
    private final TeamMemberDao teamMemberDao;
    private final SavedScorecardDao savedScorecardDao;

    /**
     * The map must hold a config for each of the five DAO classes; a missing entry makes get
     * return null and the clone call throw. Cloning keeps the identity scope set up here private
     * to this session rather than shared with other sessions built from the same map.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        gameTypeDaoConfig = daoConfigMap.get(GameTypeDao.class).clone();
        gameTypeDaoConfig.initIdentityScope(type);

        teamDaoConfig = daoConfigMap.get(TeamDao.class).clone();
        teamDaoConfig.initIdentityScope(type);

        playerDaoConfig = daoConfigMap.get(PlayerDao.class).clone();
        playerDaoConfig.initIdentityScope(type);

        teamMemberDaoConfig = daoConfigMap.get(TeamMemberDao.class).clone();
        teamMemberDaoConfig.initIdentityScope(type);

        savedScorecardDaoConfig = daoConfigMap.get(SavedScorecardDao.class).clone();
        savedScorecardDaoConfig.initIdentityScope(type);

        gameTypeDao = new GameTypeDao(gameTypeDaoConfig, this);
        teamDao = new TeamDao(teamDaoConfig, this);
        playerDao = new PlayerDao(playerDaoConfig, this);
        teamMemberDao = new TeamMemberDao(teamMemberDaoConfig, this);
        savedScorecardDao = new SavedScorecardDao(savedScorecardDaoConfig, this);

        // Registration ties each entity class to its DAO, which is how the base session finds the
        // right DAO when handed an entity object.
        registerDao(GameType.class, gameTypeDao);
        registerDao(Team.class, teamDao);
        registerDao(Player.class, playerDao);
        registerDao(TeamMember.class, teamMemberDao);
        registerDao(SavedScorecard.class, savedScorecardDao);
    }
    
    /**
     * Only the in-memory entity caches are emptied; database rows are untouched, so later loads
     * read them afresh.
     */
    public void clear() {
        gameTypeDaoConfig.getIdentityScope().clear();
        teamDaoConfig.getIdentityScope().clear();
        playerDaoConfig.getIdentityScope().clear();
        teamMemberDaoConfig.getIdentityScope().clear();
        savedScorecardDaoConfig.getIdentityScope().clear();
    }

    public GameTypeDao getGameTypeDao() {
        return gameTypeDao;
    }

    public TeamDao getTeamDao() {
        return teamDao;
    }

    public PlayerDao getPlayerDao() {
        return playerDao;
    }

    public TeamMemberDao getTeamMemberDao() {
        return teamMemberDao;
    }

    public SavedScorecardDao getSavedScorecardDao() {
        return savedScorecardDao;
    }

}
