/*
 * Builds analytics events for video players. trackPlayerEvent chooses a path by the player's
 * runtime type. Editor players get editor view fields. Video players get player fields plus the
 * video and game ids. Each path that builds an event ends with AnalyticsSession.flushAnalytics.
 */
package com.galvera.Galvera.communication;

import com.galvera.Galvera.utils.AnalyticsEvent;
import com.galvera.Galvera.data.Video;
import com.galvera.Galvera.view.videoplayer.EditorPlayerView;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.VideoPlayerView;

import org.json.JSONObject;

public final class PlayerAnalyticsReporter
{
		
	/**
	 * 
	 * Track player event with the specified name
	 * 
	 * @param player
	 * @param eventName
	 */
	public final static void trackPlayerEvent( final GalveraGenericVideoPlayerView player, final String eventName )
	{
		
		// VideoPlayerView is checked before EditorPlayerView. A player of neither type produces no
		// event.
		if ( player instanceof VideoPlayerView )
		{
			
			VideoPlayerView videoPlayer = (VideoPlayerView) player;
			// Null data means the event starts with no extra fields.
			trackVideoEventWithData( videoPlayer, eventName, null );
			
		}
		else if ( player instanceof EditorPlayerView )
		{
			
			EditorPlayerView editorPlayer = (EditorPlayerView) player;
			trackEditorEvent( editorPlayer, eventName );
			
		}
		else
		{
			
			StringBuilder error = new StringBuilder();
			error.append( "No analytics setup for player type " );
			error.append( player.toString() );
			
		}
		
	}
	
	/**
	 * 
	 * Track Editor player event with the specified name
	 * 
	 * @param player
	 * @param eventName
	 */
	public final static void trackEditorEvent( final EditorPlayerView player, final String eventName )
	{
		
		// Editor events have no base data, so only the fields set below appear.
		final AnalyticsEvent playerEvent = new AnalyticsEvent( null );
		
		if ( eventName != null )
		{
			
			playerEvent.put( "eventType", eventName );
			
		}
		
		// With a null player, only eventType is set, and duration and position are not read.
		if ( player != null )
		{
			
			final int videoDuration = player.getDuration();
			final int videoPosition = player.getCurrentPosition();
			
			playerEvent.put( "videoDuration", videoDuration );
			playerEvent.put( "currentVideoPosition", videoPosition );
			
			playerEvent.put( "view", "editor" );
			playerEvent.put( "playerType", "app" );
			
		}
		
		AnalyticsSession.flushAnalytics();
		
	}
	
	/**
	 * 
	 * Track video event with the specified name and data
	 * 
	 * @param player
	 * @param eventType
	 * @param data
	 * @param video
	 */
	private static void buildPlayerEventData( final GalveraGenericVideoPlayerView player, final String eventType, final JSONObject data, final Video video )
	{
		
		// The caller's data is the base of the event, and the default fields below are added to
		// it.
		final AnalyticsEvent playerEvent = new AnalyticsEvent( data );
		
		// Add default data
		if ( eventType != null )
		{
			
			playerEvent.put( "eventType", eventType );
			
		}
		
		if ( player != null )
		{
			
			final int videoDuration = player.getDuration();
			final int videoPosition = player.getCurrentPosition();
			
			playerEvent.put( "videoDuration", videoDuration );
			playerEvent.put( "currentVideoPosition", videoPosition );
			
			playerEvent.put( "view", "player" );
			playerEvent.put( "playerType", "app" );
			
			// Video and game ids are added only when both the player and its video exist.
			if ( video != null )
			{
				
				// Example: gameId 12 gives 12. gameId 0 with game.id 7 gives 7. gameId 0 with a
				// null game, or with game.id 0, gives -1. Any non-positive id is sent as -1.
				int videoGameId = video.gameId > 0 ? video.gameId : -1;
				
				if ( videoGameId <= 0 && video.game != null )
				{
					
					videoGameId = video.game.id > 0 ? video.game.id : -1;
					
				}
				
				playerEvent.put( "videoId", video.id );
				playerEvent.put( "gameId", videoGameId );
				
			}
			
		}
		
		// The event is flushed whether or not any player fields were set.
		AnalyticsSession.flushAnalytics();
		
	}
	
	/**
	 * 
	 * Track video event with the specified name and data
	 * 
	 * @param player
	 * @param eventName
	 * @param data
	 */
	public final static void trackVideoEvent( final VideoPlayerView player, final String eventName, final JSONObject data )
	{
		
		// player is dereferenced for getVideo, so it must not be null here.
		buildPlayerEventData( player, eventName, data, player.getVideo() );
		
	}
	
	/**
	 * 
	 * Track video event with specified name
	 * 
	 * @param player
	 * @param eventName
	 */
	public final static void trackVideoEventWithData( final VideoPlayerView player, final String eventName, final JSONObject data )
	{
		
		// Same steps as trackVideoEvent, so the two entry points give identical events.
		buildPlayerEventData( player, eventName, data, player.getVideo() );
		
	}
	
}
