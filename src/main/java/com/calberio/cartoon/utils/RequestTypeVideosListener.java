/*
 * A callback that hands over a list of video entities plus an integer count.
 */
package com.calberio.cartoon.utils;

import com.calberio.cartoon.entity.VideoEntity;

import java.util.List;

public interface RequestTypeVideosListener {
	
	public void receiveData(List<VideoEntity> videoEntities, int dataCount);
}
