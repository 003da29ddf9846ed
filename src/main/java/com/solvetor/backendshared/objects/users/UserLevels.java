/*
 * Keeps a user's per-level progress in a map keyed by level name, adding entries on the first
 * recorded attempt and combining two such maps on merge. New level objects are built reflectively
 * from the value type registered for the owning user class's "levels" field, so the parent class
 * must be set through the one-argument constructor or setParentClass before an attempt on an
 * unknown level. Lookups of unknown levels return one shared placeholder rather than null.
 */
package com.solvetor.backendshared.objects.users;

import com.badlogic.gdx.utils.ObjectMap;
import com.solvetor.backendshared.flowcontrol.Mergeable;
import com.solvetor.utils.gdxjson.JsonTypeRegistrations;
import com.solvetor.utils.reflection.ReflectedConstructor;

import java.io.Serializable;

public class UserLevels implements Serializable, Mergeable<UserLevels>
	{
	/**
	 * One placeholder shared by every lookup of a missing level, so writes to it would show up for
	 * all unknown names.
	 */
	private final transient UserLevel					tempUserLevel	= new UserLevel();
	private ObjectMap<String, UserLevel>			levels			= new ObjectMap<String, UserLevel>();
	/**
	 * Transient, so it is not serialized and must be set again after the object is rebuilt from
	 * stored data.
	 */
	private transient Class<? extends User>	parentClass;

	public UserLevels()
		{
		}

	public UserLevels(Class<? extends User> parentClass)
		{
		this();
		this.parentClass=parentClass;
		}

	public void setParentClass(Class<? extends User> parentClass)
		{
		this.parentClass=parentClass;
		}

	@Override
	public boolean merge(UserLevels other)
		{
		boolean didMerge=false;

		// Locks are always taken as class, then other, then this; the class lock comes first so
		// two merges running in opposite directions cannot each hold one map and wait on the
		// other.
		synchronized (UserLevels.class)
		{
		synchronized (other.levels)
			{
			synchronized (this.levels)
				{
				for (ObjectMap.Entry<String, UserLevel> entry : other.levels.entries())
					{
					String levelName=entry.key;
					UserLevel level=entry.value;

					UserLevel thisLevel=levels.get(levelName);
					if (thisLevel == null)
						{
						// Stores other's level object itself, so both maps then refer to the same
						// instance.
						levels.put(levelName, level);
						didMerge=true;
						}
					else didMerge|=thisLevel.merge(level);
					}
				}
			}
		}

		return didMerge;
		}

	protected boolean levelAttempted(ObjectMap<String, Object> variables, String levelName, int score, int achievedGoals, boolean completed)
		{
		synchronized (levels)
			{
			UserLevel level=levels.get(levelName);
			if (level == null)
				{
				level=createLevelInstance(levelName);
				levels.put(levelName, level);
				}

			return level.levelAttempted(variables, score, achievedGoals, completed);
			}
		}

	private UserLevel createLevelInstance(String levelName)
		{
		// Reads the map value type registered for parentClass; for GardenPartyUser that is
		// GardenPartyUserLevel, whose String constructor then receives levelName.
		ReflectedConstructor creator=ReflectedConstructor.getInstance(JsonTypeRegistrations.getKeyValueType(parentClass, "levels", ObjectMap.class).valueType);

		creator.addParameter(String.class, levelName);

		return (UserLevel) creator.createInstance();
		}

	/**
	 * WARNING, DO NOT MODIFY THIS OBJECT, AS THE RETURN VALUE MIGHT BE A TEMP
	 * INSTANCE
	 */
	public UserLevel getLevelProgress(String levelName)
		{
		UserLevel level=levels.get(levelName);
		return level == null ? tempUserLevel : level;
		}

	public ObjectMap.Values<UserLevel> getLevels()
		{
		return levels.values();
		}
	}
