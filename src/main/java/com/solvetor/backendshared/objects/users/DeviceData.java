/*
 * Records one device's id, type, game, token and first and last use times. The times are stored as
 * decimal strings of epoch milliseconds. The no-arg constructor leaves both dates at "0", and
 * update() fills in the first-use date once, then stamps the last-use date on every call.
 * setFCMToken reports whether the stored token actually changed.
 */
package com.solvetor.backendshared.objects.users;

import com.badlogic.gdx.utils.TimeUtils;
import com.solvetor.utils.string.StringUtils;

import java.io.Serializable;

public class DeviceData implements Serializable
{
	public String deviceId;
	public String deviceType;
	public String gameID;
	
	private String fcmToken;
	private String dateFirstUsed;
	private String dateLastUsed;
	
	public DeviceData()
	{
		dateFirstUsed = "0";
		dateLastUsed = "0";
	}
	
	public DeviceData(String deviceId, String deviceType, String gameID)
	{
		this.deviceId = deviceId;
		this.deviceType = deviceType;
		this.gameID = gameID;
		
		// A device created with ids starts with both dates at the current time.
		dateFirstUsed = dateLastUsed = Long.toString(TimeUtils.millis());
	}
	
	public String getFcmToken()
	{
		return this.fcmToken;
	}
	
	public long getDateFirstUsed()
	{
		return Long.parseLong(dateFirstUsed);
	}
	
	public void setDateFirstUsed(long time)
	{
		dateFirstUsed = Long.toString(time);
	}
	
	public long getDateLastUsed()
	{
		return Long.parseLong(dateLastUsed);
	}
	
	public void setDateLastUsed(long time)
	{
		dateLastUsed = Long.toString(time);
	}
	
	public void setDevice(String deviceId)
	{
		this.deviceId = deviceId;
	}
	
	public void update()
	{
		// A value of 0 means the no-arg constructor left the date unset.
		if (getDateFirstUsed() == 0L)
		{ 
			//date first used not set yet
			setDateFirstUsed(TimeUtils.millis());
		}
		setDateLastUsed(TimeUtils.millis());
	}
	
	public boolean setFCMToken(String fcmToken)
	{
		boolean changed = false;
		
		// A null or empty token is ignored and never clears the stored one.
		if (StringUtils.isNullOrEmpty(fcmToken))
		{
			changed = false;
		}
		else
		{
			if (!fcmToken.equals(this.fcmToken))
			{
				changed = true;
				this.fcmToken = fcmToken;
			}
		}
		
		return changed;
	}
}
