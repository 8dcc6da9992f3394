/*
 * Checks how MyConfigChooser picks an EGL config from a StandInEGL device for the fixed request
 * 5,6,5,0,0,1. Each test also checks what the chooser records in G.mDisplayFormatChooserMached,
 * and that it throws with the device's details when no config passes.
 */
package juno.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.opengl.GLSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInEGL;
import standin.StandInEGL.Config;

@RunWith( RobolectricTestRunner.class )
public class ConfigChooserTest
{
	private final GLSurfaceView mView = new GLSurfaceView( RuntimeEnvironment.getApplication( ) );

	private Object choose( StandInEGL device )
	{
		// Each call makes a new chooser with the same request, so the expected pick depends only
		// on the device's configs.
		return new MyConfigChooser( 5, 6, 5, 0, 0, 1, false, mView ).chooseConfig( device.egl, device.display );
	}

	@Test
	public void theClosestConfigAtOrAboveTheRequestThatPassesTheTestsWins( )
	{
		Config big = new Config( 8, 8, 8, 8, 24, 8, 5, false, false );
		Config exact = new Config( 5, 6, 5, 0, 0, 1, 1, false, true );
		Config near = new Config( 5, 6, 5, 0, 16, 1, 1, false, false );
		StandInEGL device = new StandInEGL( big, exact, near );
		// exact matches the request in its first six values, yet near wins. near differs from
		// exact only by a 16 depth and a false last flag, so this test expects a true last flag to
		// rule a config out.
		assertSame( near, choose( device ) );
		assertTrue( G.mDisplayFormatChooserMached );
		// Every context the chooser makes while testing configs must be destroyed again.
		assertEquals( device.contextsCreated, device.contextsDestroyed );
	}

	@Test
	public void withoutA565ConfigThatPassesTheRgb444RequestIsTriedAndWarns( )
	{
		Config rgb444 = new Config( 4, 4, 4, 0, 0, 0, 1, false, false );
		// One 565 config has its eighth flag set and the other its last flag, so neither passes
		// and the chooser falls back to the 444 config.
		StandInEGL device = new StandInEGL( new Config( 5, 6, 5, 0, 16, 8, 1, true, false ),
				new Config( 5, 6, 5, 0, 0, 1, 1, false, true ), rgb444 );
		assertSame( rgb444, choose( device ) );
		// false records that the requested format was not met.
		assertFalse( G.mDisplayFormatChooserMached );
		assertEquals( device.contextsCreated, device.contextsDestroyed );
	}

	@Test
	public void aDeviceWithNoConfigThatPassesIsReportedWithItsSystemInfo( )
	{
		try
		{
			choose( new StandInEGL( new Config( 4, 4, 4, 0, 0, 0, 1, true, false ) ) );
			// fail() throws an AssertionError, which the RuntimeException catch below does not
			// take, so a missing exception still fails the test.
			fail( );
		}
		catch ( RuntimeException e )
		{
			assertTrue( e.getMessage( ), e.getMessage( ).contains( "No config: Dev=" ) );
		}
	}
}
