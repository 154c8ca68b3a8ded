/*
 * Mutable record of one reading: heart rate, two wave values, device power, a status value, a
 * timing string, a long timestamp and a beat count. The constructor sets every field, and each
 * field has its own setter.
 */
package com.braberen.health.pojo;

public class FHRData
{
	/**
	 * The 0 initializer never shows, because the only constructor overwrites it.
	 */
	private int beatTimes = 0;
	private int heartRate;
	private int tocoWave;
	private int afmWave;
	private int devicePower;
	private int status1;
	private String timing;
	private long currentTime;

	/**
	 * Argument order differs from field order: beatTimes comes last, after currentTime, so callers
	 * must not follow the field list.
	 */
	public FHRData(int heartRate, int tocoWave, int afmWave, int devicePower, int status1, String timing, long currentTime, int beatTimes)
	{
		this.heartRate = heartRate;
		this.tocoWave = tocoWave;
		this.afmWave = afmWave;
		this.devicePower = devicePower;
		this.status1 = status1;
		this.timing = timing;
		this.currentTime = currentTime;
		this.beatTimes = beatTimes;
	}

	public int getBeatTimes()
	{
		return beatTimes;
	}

	public void setBeatTimes(int beatTimes)
	{
		this.beatTimes = beatTimes;
	}

	public int getHeartRate()
	{
		return heartRate;
	}

	public int getTocoWave()
	{
		return tocoWave;
	}

	public int getAfmWave()
	{
		return afmWave;
	}

	public int getDevicePower()
	{
		return devicePower;
	}

	public int getStatus1()
	{
		return status1;
	}

	public String getTiming()
	{
		return timing;
	}

	public long getCurrentTime()
	{
		return currentTime;
	}

	public void setHeartRate(int heartRate)
	{
		this.heartRate = heartRate;
	}

	public void setTocoWave(int tocoWave)
	{
		this.tocoWave = tocoWave;
	}

	public void setAfmWave(int afmWave)
	{
		this.afmWave = afmWave;
	}

	public void setDevicePower(int devicePower)
	{
		this.devicePower = devicePower;
	}

	public void setStatus1(int status1)
	{
		this.status1 = status1;
	}

	public void setTiming(String timing)
	{
		this.timing = timing;
	}

	public void setCurrentTime(long currentTime)
	{
		this.currentTime = currentTime;
	}

	@Override
	public String toString()
	{
		// beatTimes is left out, so two readings that differ only in beat count print the same.
		return "FHRData{" +
				"heartRate=" + heartRate +
				", tocoWave=" + tocoWave +
				", afmWave=" + afmWave +
				", devicePower=" + devicePower +
				", status1=" + status1 +
				", timing='" + timing + '\'' +
				", currentTime=" + currentTime +
				'}';
	}
}
