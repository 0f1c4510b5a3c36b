/*
 * Exercises the audio and video format holders directly: each keeps its last accepted value and
 * ignores unknown codes and names.
 */
package com.common;

import static org.junit.Assert.assertEquals;

import com.common.audio.AudioCodec;
import com.common.audio.AudioSignalType;
import com.common.video.VideoResulution;
import com.common.video.VideoSignalType;

import org.junit.Test;

/**
 * The format holders keep a known value and ignore anything else.
 */
public class FormatHoldersTest {
	@Test
	public void audioCodecKeepsOnlyNamedCodecs() {
		AudioCodec codec = new AudioCodec(AudioCodec.G721);
		assertEquals(AudioCodec.G721, codec.get());
		// 99 is not a known codec and NONE is refused too, so G721 survives both.
		codec.set(99);
		codec.set(AudioCodec.NONE);
		assertEquals(AudioCodec.G721, codec.get());
		// A constructor given an unknown code leaves the holder at NONE.
		assertEquals(AudioCodec.NONE, new AudioCodec(7).get());
		codec.set("adpcm");
		assertEquals(AudioCodec.ADPCM, codec.get());
		// Name matching ignores case, but "G7221" is refused, so ADPCM stays.
		codec.set("G7221");
		assertEquals(AudioCodec.ADPCM, codec.get());
		assertEquals(AudioCodec.G722, new AudioCodec("g722").get());
	}

	@Test
	public void signalTypesMatchWholeNamesIgnoringCase() {
		AudioSignalType audio = new AudioSignalType("digital");
		assertEquals(AudioSignalType.DIGITAL, audio.get());
		// "DIGITALX" only starts with a known name, so it is refused.
		audio.set("DIGITALX");
		assertEquals(AudioSignalType.DIGITAL, audio.get());

		VideoSignalType video = new VideoSignalType("Pal");
		assertEquals(VideoSignalType.PAL, video.get());
		// Neither the NONE name nor the constant replaces PAL.
		video.set("NONE");
		video.set(VideoSignalType.NONE);
		assertEquals(VideoSignalType.PAL, video.get());
		video.set(VideoSignalType.SECAM);
		assertEquals(VideoSignalType.SECAM, video.get());
	}

	@Test
	public void resolutionReportsMinusOneUntilSet() {
		VideoResulution resolution = new VideoResulution();
		assertEquals(-1, resolution.getWitdh());
		resolution.set(VideoResulution.g_Resolution[VideoResulution.PAL_SD]);
		assertEquals(720, resolution.getWitdh());
		assertEquals(704, resolution.getImageWidth());
		resolution.set(1, 1920, 1080, 1920, 1072, 0, 4);
		assertEquals(1080, resolution.getHeight());
		assertEquals(4, resolution.getStartY());
	}
}
