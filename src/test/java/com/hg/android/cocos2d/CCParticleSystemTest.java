/*
 * Checks that raising a particle system's limit past the count its plist defines never lets it
 * hold more particles than it was built with. It lowers and then raises the limit, the way rain
 * does, and then runs the system for ten simulated seconds.
 */
package com.hg.android.cocos2d;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.hg.android.CoreGraphics.ResHandler;

import effects.OffsetParticleSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A particle system's limit, as a cloud's rain sets it. */
@RunWith(RobolectricTestRunner.class)
public class CCParticleSystemTest {

	@Test
	public void aRainRaisedPastItsFileSizeEmitsOnlyTheParticlesItHas() {
		// particles_rain.plist holds 60 particles; a cloud's rain drops the limit to 20 while the
		// world rains and raises it to 65 when the rain stops (Critter.updateParticles).
		Context context = RuntimeEnvironment.getApplication();
		ResHandler.setup(context, context.getPackageName());
		CCParticleSystem rain = CCParticleSystem.particleWithFile(OffsetParticleSystem.class, "particles_rain.plist");
		rain.setTotalParticles(20);
		rain.setTotalParticles(65);
		// The rate is chosen so that rate times life is 65 particles per lifetime, more than the
		// 60 the file gives.
		rain.setEmissionRate(65.0f / rain.life());
		// 100 updates of 0.1 each advance ten seconds of emission.
		for (int i = 0; i < 100; i++)
			rain.update(0.1f);
		// heavier again, but within the 60 particles the file gave it
		assertTrue(rain.particleCount() + "", rain.particleCount() > 20 && rain.particleCount() <= 60);
	}
}
