package com.selvevel.dogshitskillsofdoomanddespair.client.vfx;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Draws the salvation form: feathered wings, horns and facial cracks on
 * players, drifting smoke, crackling arcs, falling feathers and the dark
 * pools on the floor.
 */
final class VfxSalvationForm {

	/** How long the wings take to fold and to spread again, in ticks. */
	static final int FOLD_TICKS = 18;

	static final int UNFOLD_TICKS = 20;

	private VfxSalvationForm() {
	}



	private static final int PALE = 0xEDE3E1;
	private static final int ASH = 0xAE9DA1;
	private static final int SHADE = 0x4E4047;
	private static final int PITCH = 0x0E090D;
	private static final int CRACK = 0x0A0204;
	private static final double WING_SCALE = 0.82;

	// Where the wings join the back, in body coordinates.
	private static final double ROOT_X = 0.11;
	private static final double ROOT_Y = 1.36;
	private static final double ROOT_Z = 0.17;

	/**
	 * A frame on the body, measured from the feet and scaled with the body.
	 */
	private record Body(Vec3 feet, Vec3 forward, Vec3 side, double scale) {

		/**
		 * @param right  blocks to the body's right
		 * @param up     blocks above the floor
		 * @param back   blocks behind the body, negative is in front
		 */
		Vec3 at(double right, double up, double back) {
			return feet.add(side.scale(right * scale)).add(0.0, up * scale, 0.0)
					   .subtract(forward.scale(back * scale));
		}
	}

	/**
	 * @param closing ticks into the fold if the wings are folding, negative otherwise
	 */
	static void aura(VfxMesh opaque, VfxMesh solid, VfxMesh glow, LivingEntity living, Vec3 feet, Vec3 forward, double height, int demon, double age, double closing, double time, double light, double footing, float partial, double seed) {
		Vec3 side = forward.cross(VfxShapes.UP).normalize();
		// Wings, head and the burst or gather are skipped while swimming, gliding or sleeping. The
		// smoke, arcs, feathers and pools still draw.
		boolean upright = !living.isVisuallySwimming() && !living.isFallFlying() && !living.hasPose(Pose.SLEEPING);
		boolean folding = closing >= 0.0;
		// Ramps from 0 to 1 over FOLD_TICKS. For example, 9 ticks into the fold gives shut = 0.5.
		double shut = folding ? clamp(closing / FOLD_TICKS) : 0.0;

		// A tighter near fade while the form is drawn.
		solid.nearRange(0.5, 1.4);
		glow.nearRange(0.5, 1.4);

		// Each part fades on its own part of the fold. The spread is gone by shut 0.7, the size
		// only starts shrinking at shut 0.4, and the presence fades over the whole fold. At shut
		// 0.5 the size keeps about 93% and the spread about 20%.
		double size = easeOutBack(clamp(age / 9.0)) * (1.0 - smooth((shut - 0.4) / 0.6));
		double spread = easeOutBack(clamp((age - 2.0) / 18.0)) * (1.0 - smooth(shut / 0.7));
		double presence = clamp(age / 8.0) * (1.0 - smooth(shut));

		smoke(solid, glow, feet, forward, side, height, time, presence, seed);

		if (upright) {
			boolean player = living instanceof Player;
			// Players use their own scale; other entities are measured by
			// their height against a player's.
			double scale = player ? living.getScale() : height / 1.8;
			// Crouching lowers the wing root.
			boolean crouching = living.isCrouching();
			Body body = new Body(feet.add(0.0, crouching ? -0.22 * scale : 0.0, 0.0), forward, side, scale);
			// Walking sweeps the wings further back.
			double motion = Math.min(1.0, living.walkAnimation.speed(partial));
			if (size > 0.02) {
				for (int half = 0; half < 2; half++) {
					wing(opaque, glow, body, half == 0 ? 1.0 : -1.0, demon, size, spread, motion, time, light, seed);
				}
			}
			if (player) {
				head(opaque, solid, glow, living, demon, time, presence, light, partial, seed);
			}
			// The form appears around the spine, behind the body.
			Vec3 back = body.at(0.0, 1.36, 0.22);
			// The 34 here must match the life span used inside burst.
			if (!folding && age < 34.0) {
				burst(solid, glow, back, forward, side, demon, age, seed);
			}
			// Ending reverses it: the feathers run back to the spine.
			if (folding) {
				gather(solid, glow, back, forward, side, demon, shut, seed);
			}
		}

		crackles(solid, glow, feet, height, demon, time, presence, seed);

		fallingFeathers(solid, glow, feet, height, demon, time, presence, seed);

		// Dark pools on the floor. As footing is lost they shrink, sink and
		// fade away one after another.
		for (int i = 0; i < 6; i++) {
			// Each pool runs a cycle of about 71 ticks, staggered by a sixth of a cycle. With full
			// footing, shed is 0 and the pools stay put. With none, a pool sinks up to 0.95 below
			// its start.
			double shed = (1.0 - footing) * ((time * 0.014 + i / 6.0) % 1.0);
			Vec3 pool = VfxShapes.flat(feet, (0.35 + 0.4 * VfxShapes.hash(seed + i * 23.0)) * (0.4 + 0.6 * footing), i * Math.PI * 2.0 / 6.0 + time * 0.006, 0.1 - 0.95 * shed);
			// With no footing, a pool fades in over the first sixth of its cycle instead of
			// popping in.
			double born = footing + (1.0 - footing) * Math.min(1.0, shed * 6.0);
			solid.puff(pool, (0.42 + 0.14 * VfxShapes.noise(i * 3.0 + time * 0.03)) * (1.0 - 0.65 * shed) * (0.7 + 0.3 * footing), PITCH, 0.28 * presence * born * (1.0 - shed));
		}

		solid.nearRange(1.2, 3.0);
		glow.nearRange(1.2, 3.0);
	}



	// Three bone segments per wing: {length, open angle, folded angle}.
	private static final double[][] BONES = {
			{0.42, 52.0, 12.0},
			{0.56, 60.0, 108.0},
			{0.62, 6.0, -78.0}};

	private static final int TERTIALS = 6;

	private static final int SECONDARIES = 11;

	private static final int PRIMARIES = 12;

	private static final int FLIGHT = TERTIALS + SECONDARIES + PRIMARIES;

	/** A wing frame hung off the body at the wing root. */
	private record Wing(Body body, double sign, double size, double sweep, double light) {

		/** x outward from the spine, y up, depth behind the wing plane. */
		Vec3 at(double x, double y, double depth) {
			double k = WING_SCALE * size;
			double tip = Math.max(0.0, x);
			// Curls the outer wing slightly forward.
			double carriage = 0.1 * Math.min(1.0, (x * x + y * y) / 4.0);
			// x below zero gets no sweep, so only the outer wing is pulled back. The carriage
			// stops growing at 0.1 once x² + y² reaches 4.
			return body.at(sign * (ROOT_X + x * k), ROOT_Y + y * k, ROOT_Z + (tip * sweep - carriage + depth) * k);
		}

		int color(int rgb, double alpha) {
			// Scales the colour toward black by the light level.
			return VfxMesh.argb(mix(0, rgb, light), alpha);
		}
	}

	private static final double FACE = 0.272;

	private static void wing(VfxMesh opaque, VfxMesh glow, Body body, double sign, int demon, double size, double spread, double motion, double time, double light, double seed) {
		// The beat is scaled by the spread, so it fades out as the wings fold.
		double beat = time * 0.075;
		double cycle = time % 220.0;
		// Once every 220 ticks the wings make a lift lasting 56 ticks, strongest at tick 28 of the
		// cycle.
		double ascent = cycle < 56.0 ? Math.pow(Math.sin(Math.PI * cycle / 56.0), 2.0) : 0.0;
		// The tips are driven the hardest, which is what a beating wing looks like.
		double[] sway = {
				4.0 * Math.sin(beat) + 5.0 * ascent,
				5.5 * Math.sin(beat - 0.6) + 7.0 * ascent,
				9.0 * Math.sin(beat - 1.25) + 10.0 * ascent - 12.0 * motion};
		// How far the outer wing sweeps back; walking pulls it further back.
		double sweep = 0.22 + 0.11 * Math.sin(beat - 0.9) - 0.15 * ascent + 0.30 * motion;
		Wing wing = new Wing(body, sign, size, sweep, light);

		// Joint positions along the three bones, in wing coordinates.
		double[][] joints = new double[4][2];
		for (int i = 0; i < 3; i++) {
			// Lerps from the folded angle to the open angle. The spread can exceed 1 through
			// easeOutBack, so the bones overshoot past open while settling. The sway uses the
			// clamped spread, so the overshoot does not amplify it.
			double angle = Math.toRadians(Mth.lerp(spread, BONES[i][2], BONES[i][1]) + sway[i] * clamp(spread));
			joints[i + 1][0] = joints[i][0] + Math.cos(angle) * BONES[i][0];
			joints[i + 1][1] = joints[i][1] + Math.sin(angle) * BONES[i][0];
		}

		// Feathers 0 to 5 are tertials, 6 to 16 secondaries and 17 to 28 primaries, 29 in all.
		for (int k = 0; k < FLIGHT; k++) {
			int bone;
			double u, open, length;
			if (k < TERTIALS) {
				// The tertials, along the first bone.
				bone = 0;
				// Uses (k + 1) so the last feather of each group sits on the outer joint and none
				// sits on the inner joint.
				u = (k + 1.0) / TERTIALS;
				open = Mth.lerp(u, -102.0, -99.0);
				length = Mth.lerp(u, 0.50, 0.82);
			} else if (k < TERTIALS + SECONDARIES) {
				bone = 1;
				u = (k - TERTIALS + 1.0) / SECONDARIES;
				open = Mth.lerp(u, -99.0, -93.0);
				length = Mth.lerp(u, 0.86, 1.06);
			} else {
				// The primaries fan out along the last bone and are the longest.
				bone = 2;
				u = (k - TERTIALS - SECONDARIES + 1.0) / PRIMARIES;
				// The primaries open from -92 degrees to -26 degrees at the tip.
				open = -92.0 + 66.0 * Math.pow(u, 1.25);
				length = 0.98 + 0.62 * Math.sin(Math.PI * (0.22 + 0.62 * u));
			}
			// A ripple that grows toward the primaries and is out of phase
			// from one feather to the next.
			double along = k / (FLIGHT - 1.0);
			double ripple = 2.6 * Math.sin(time * 0.11 - k * 0.33) * (0.3 + along) + (VfxShapes.noise(seed + k * 4.0 + time * 0.035) - 0.5) * 3.0;
			double angle = Math.toRadians(Mth.lerp(spread, -97.0 + 9.0 * along, open) + ripple * clamp(spread));
			double reach = length * (0.55 + 0.45 * clamp(spread)) * (0.95 + 0.1 * VfxShapes.hash(seed + k * 7.0));
			double x = Mth.lerp(u, joints[bone][0], joints[bone + 1][0]);
			double y = Mth.lerp(u, joints[bone][1], joints[bone + 1][1]);
			// Over the top of the bone behind them, so the stack reads as feathers and not slats.
			double shingle = k * 0.0032;
			double dark = clamp((along - 0.15) / 0.80);
			// The main feather, darkening toward the wing tip.
			wingFeather(opaque, wing, x, y, angle, reach, 0.20, shingle, mix(ASH, SHADE, dark), mix(SHADE, PITCH, 0.45 + dark));
			// Lighter coverts layered in front of and behind each feather.
			for (int face = -1; face <= 1; face += 2) {
				wingFeather(opaque, wing, x, y, angle + 0.03, reach * 0.56, 0.185, shingle + face * 0.024, mix(PALE, ASH, dark * 0.8), mix(ASH, SHADE, dark));
				wingFeather(opaque, wing, x, y + 0.025, angle - 0.04, reach * 0.29, 0.155, shingle + face * 0.046, mix(0xFBF4F2, PALE, dark), mix(PALE, ASH, 0.25 + dark * 0.7));
			}
			// Only the last five primaries (k = 24 to 28) get a glowing tip.
			if (k >= 24) {
				Vec3 tip = wing.at(x + Math.cos(angle) * reach, y + Math.sin(angle) * reach, shingle);
				glow.puff(tip, 0.1, demon, (0.08 + 0.2 * VfxShapes.noise(seed + k * 5.0 + time * 0.07)) * clamp(spread));
			}
		}

		// The bony leading edge along the joints.
		leadingEdge(opaque, wing, joints);
	}

	/**
	 * One wing feather as a flat vane with a lighter core and darker rims,
	 * coloured from root to tip.
	 */
	private static void wingFeather(VfxMesh mesh, Wing wing, double x, double y, double angle, double length, double width, double depth, int rootColor, int tipColor) {
		double ax = Math.cos(angle);
		double ay = Math.sin(angle);
		Vec3 previous = null, previousUpper = null, previousLower = null;
		int previousColor = rootColor;
		for (int s = 0; s <= 8; s++) {
			double t = s / 8.0;
			// The half width grows from 45% to full over the first 68% of the shaft, then closes
			// on a quarter ellipse to zero at the tip. The max guards the square root against
			// rounding below zero.
			double half = width * 0.5 * (t < 0.68 ? Mth.lerp(smooth(t / 0.68), 0.45, 1.0) : Math.sqrt(Math.max(0.0, 1.0 - Math.pow((t - 0.68) / 0.32, 2.0))));
			// A slight bow along the shaft.
			double bow = -0.045 * length * Math.sin(Math.PI * t);
			double px = x + ax * length * t - ay * bow;
			double py = y + ay * length * t + ax * bow;
			Vec3 middle = wing.at(px, py, depth);
			Vec3 upper = wing.at(px - ay * half, py + ax * half, depth);
			// The lower rim is drawn at 85% width, so the vane is slightly lopsided.
			Vec3 lower = wing.at(px + ay * half * 0.85, py - ax * half * 0.85, depth);
			int color = mix(rootColor, tipColor, t);
			if (previous != null) {
				int core = wing.color(mix(color, 0xFFFFFF, 0.10), 1.0);
				int coreBefore = wing.color(mix(previousColor, 0xFFFFFF, 0.10), 1.0);
				int rimUpper = wing.color(mix(color, PITCH, 0.08), 1.0);
				int rimUpperBefore = wing.color(mix(previousColor, PITCH, 0.08), 1.0);
				int rimLower = wing.color(mix(color, PITCH, 0.38), 1.0);
				int rimLowerBefore = wing.color(mix(previousColor, PITCH, 0.38), 1.0);
				mesh.quad(previous, middle, upper, previousUpper, coreBefore, core, rimUpper, rimUpperBefore);
				mesh.quad(previous, middle, lower, previousLower, coreBefore, core, rimLower, rimLowerBefore);
			}
			previous = middle;
			previousUpper = upper;
			previousLower = lower;
			previousColor = color;
		}
	}

	/**
	 * The leading edge of the wing: a tube swept along the bone joints,
	 * thick at the root and thin at the tip, darkening toward the end.
	 */
	private static void leadingEdge(VfxMesh mesh, Wing wing, double[][] joints) {
		Vec3[] previousRing = null;
		int steps = 24;
		for (int s = 0; s <= steps; s++) {
			double u = (double) s / steps;
			double[] p = spline(joints, u);
			// The samples are clamped at the ends. The norm floor keeps a zero tangent from
			// dividing by zero.
			double[] ahead = spline(joints, Math.min(1.0, u + 0.02));
			double[] behind = spline(joints, Math.max(0.0, u - 0.02));
			double dx = ahead[0] - behind[0], dy = ahead[1] - behind[1];
			double norm = Math.max(1e-6, Math.sqrt(dx * dx + dy * dy));
			double radius = Mth.lerp(u, 0.085, 0.012);
			double thick = Mth.lerp(u, 0.095, 0.030);
			// Uses the same 0.0032 step per feather as the shingle in wing, so the edge tube stays
			// on top of the feather stack along its length. Change both together.
			double shingle = u * (FLIGHT - 1) * 0.0032;
			Vec3[] ring = new Vec3[8];
			for (int k = 0; k < 8; k++) {
				double around = Math.PI * 2.0 * k / 8.0;
				double rise = Math.cos(around) * radius;
				ring[k] = wing.at(p[0] - dy / norm * rise, p[1] + dx / norm * rise, shingle + Math.sin(around) * thick);
			}
			if (previousRing != null) {
				for (int k = 0; k < 8; k++) {
					int n = (k + 1) % 8;
					double lit = 0.5 + 0.5 * Math.cos(Math.PI * 2.0 * (k + 0.5) / 8.0);
					// Darkens only over the last 30% of the edge.
					int shade = mix(mix(ASH, 0xFBF4F2, lit), SHADE, Math.max(0.0, (u - 0.7) / 0.3));
					mesh.quad(previousRing[k], previousRing[n], ring[n], ring[k], wing.color(shade, 1.0));
				}
			}
			previousRing = ring;
		}
	}

	/**
	 * The opening burst: a flash at the back, feathers flung outward and
	 * falling, and clouds drifting apart.
	 */
	private static void burst(VfxMesh solid, VfxMesh glow, Vec3 back, Vec3 forward, Vec3 side, int demon, double age, double seed) {
		// The flash is gone by age 11.
		double flash = Math.max(0.0, 1.0 - age / 11.0);
		glow.puff(back, 0.35 + age * 0.09, 0xFFE9E4, 0.75 * flash);
		glow.puff(back, 0.60 + age * 0.12, demon, 0.45 * flash);

		double life = clamp(age / 34.0);
		for (int i = 0; i < 34; i++) {
			double sign = (i % 2 == 0) ? 1.0 : -1.0;
			Vec3 heading = side.scale(sign * (0.45 + VfxShapes.hash(seed + i * 3.0)))
							   .add(0.0, VfxShapes.hash(seed + i * 5.0) * 1.3 - 0.45, 0.0)
							   .subtract(forward.scale(0.20 + 0.90 * VfxShapes.hash(seed + i * 7.0)))
							   .normalize();
			// Eases outward: by age 7 a feather has covered about 63% of its distance.
			double far = (1.2 + 1.9 * VfxShapes.hash(seed + i * 11.0)) * (1.0 - Math.exp(-age / 7.0));
			Vec3 pos = back.add(heading.scale(far)).add(0.0, -1.1 * life * life, 0.0);
			Vec3 axis = heading.add(0.0, Math.sin(age * 0.25 + i) * 0.6, 0.0).normalize();
			double length = 0.09 + 0.10 * VfxShapes.hash(seed + i * 13.0);
			// Reaches zero at age 34, the same age at which aura stops calling burst.
			double alive = 1.0 - life * life;
			boolean pale = (i % 3) == 0;
			feather(solid, pos.subtract(axis.scale(length)), pos.add(axis.scale(length)),
					heading.cross(side).add(forward).normalize(), length * 0.6, 0.02,
					pale ? PALE : SHADE, pale ? ASH : PITCH, 0.95 * alive);
			if (age < 9.0 && (i % 2) == 0) {
				glow.line(back.add(heading.scale(far * 0.35)), pos, 0.0, 0.035, VfxMesh.argb(demon, 0.0), VfxMesh.argb(0xFFD8D0, 0.8 * flash));
			}
		}
		for (int i = 0; i < 6; i++) {
			double sign = (i % 2 == 0) ? 1.0 : -1.0;
			Vec3 cloud = back.add(side.scale(sign * age * 0.045 * (1.0 + i * 0.3))).add(0.0, (VfxShapes.hash(seed + i) - 0.4) * 0.9, 0.0).subtract(forward.scale(0.15 + age * 0.025));
			solid.puff(cloud, 0.20 + age * 0.018, (i % 3) == 0 ? PALE : PITCH, 0.5 * (1.0 - life));
		}
	}

	/**
	 * The closing: feathers are drawn back in to the back, with a last flare
	 * as the fold completes.
	 */
	private static void gather(VfxMesh solid, VfxMesh glow, Vec3 back, Vec3 forward, Vec3 side, int demon, double shut, double seed) {
		// Strongest halfway through the fold.
		double alive = Math.sin(Math.PI * shut);
		// Starts at the full offset and reaches the spine exactly at shut = 1.
		double remaining = 1.0 - shut * shut;
		for (int i = 0; i < 20; i++) {
			double sign = (i % 2 == 0) ? 1.0 : -1.0;
			Vec3 offset = side.scale(sign * (0.40 + 1.30 * VfxShapes.hash(seed + i * 17.0)))
							  .add(0.0, VfxShapes.hash(seed + i * 19.0) * 1.4 - 0.7, 0.0)
							  .subtract(forward.scale(0.20 + 0.40 * VfxShapes.hash(seed + i * 23.0)));
			Vec3 pos = back.add(offset.scale(remaining));
			Vec3 axis = offset.normalize();
			double length = 0.06 + 0.08 * VfxShapes.hash(seed + i * 29.0);
			boolean pale = (i % 3) == 0;
			feather(solid, pos.add(axis.scale(length)), pos.subtract(axis.scale(length)), forward,
					length * 0.6, 0.02, pale ? PALE : SHADE, pale ? ASH : PITCH, 0.95 * alive);
			if ((i % 2) == 1) {
				glow.line(back.add(offset.scale(Math.min(1.0, remaining + 0.2))), pos, 0.0, 0.025, VfxMesh.argb(demon, 0.0), VfxMesh.argb(0xFFE4E0, 0.6 * alive));
			}
		}
		// A final flare at the back as the fold completes.
		double flare = Math.max(0.0, (shut - 0.7) / 0.3);
		glow.puff(back, 0.55 * (1.0 - flare) + 0.10, 0xFFE9E4, 0.60 * Math.sin(Math.PI * flare));
	}

	/**
	 * One loose feather from root to tip: a tapered vane, lit on one side
	 * and dimmed on the other, with a quill down the middle.
	 */
	private static void feather(VfxMesh mesh, Vec3 root, Vec3 tip, Vec3 normal, double width, double curl, int rootColor, int tipColor, double alpha) {
		Vec3 along = tip.subtract(root);
		Vec3 across = along.cross(normal);
		// Skips a feather with no length or one lying along its normal, since it would have no
		// width direction.
		if (across.lengthSqr() < 1e-8) {
			return;
		}
		across = across.normalize();
		Vec3 last = root;
		double lastWidth = width * 0.24;
		int lastColor = rootColor;
		for (int s = 1; s <= 6; s++) {
			double t = s / 6.0;
			Vec3 point = root.add(along.scale(t)).add(across.scale(curl * Math.sin(Math.PI * t)));
			// Tapered at both ends, closing to a point at the tip.
			double half = s == 6 ? 0.0 : width * 0.5 * Math.pow(Math.sin(Math.PI * (0.14 + 0.86 * t)), 0.65);
			int color = mix(rootColor, tipColor, t);
			int lit = VfxMesh.argb(color, alpha);
			int litLast = VfxMesh.argb(lastColor, alpha);
			int dim = VfxMesh.argb(mix(color, PITCH, 0.24), alpha);
			int dimLast = VfxMesh.argb(mix(lastColor, PITCH, 0.24), alpha);
			mesh.quad(last, point, point.add(across.scale(half)), last.add(across.scale(lastWidth)), litLast, lit, lit, litLast);
			mesh.quad(last, point, point.subtract(across.scale(half)), last.subtract(across.scale(lastWidth)), dimLast, dim, dim, dimLast);
			// No quill on the last segment, where the vane has closed.
			if (s < 6) {
				int quill = VfxMesh.argb(mix(color, 0xFFFFFF, 0.22), alpha * 0.55);
				mesh.line(last, point, width * 0.055, width * 0.04, quill, quill);
			}
			last = point;
			lastWidth = half;
			lastColor = color;
		}
	}

	/**
	 * A frame on the head: right, up and out from the neck, scaled with the
	 * entity.
	 */
	private record Head(Vec3 neck, Vec3 right, Vec3 up, Vec3 out, double scale) {

		Vec3 at(double r, double u, double f) {
			return neck.add(right.scale(r * scale)).add(up.scale(u * scale)).add(out.scale(f * scale));
		}
	}

	private static void head(VfxMesh opaque, VfxMesh solid, VfxMesh glow, LivingEntity living, int demon, double time, double presence, double light, float partial, double seed) {
		// rotLerp takes the short way across the ±180 degree wrap of the head yaw.
		double yaw = Math.toRadians(Mth.rotLerp(partial, living.yHeadRotO, living.yHeadRot));
		double pitch = Math.toRadians(Mth.lerp(partial, living.xRotO, living.getXRot()));
		Vec3 flatOut = new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
		Vec3 right = flatOut.cross(VfxShapes.UP).normalize();
		// A positive pitch tips the face direction downward.
		Vec3 out = flatOut.scale(Math.cos(pitch)).add(0.0, -Math.sin(pitch), 0.0);
		Vec3 up = right.cross(out).normalize();
		double scale = living.getScale();
		// Measured down from the eyes.
		Vec3 neck = living.getEyePosition(partial).add(0.0, -0.215 * scale, 0.0);
		if (living.isCrouching()) {
			neck = neck.add(0.0, -0.03 * scale, 0.0);
		}
		Head head = new Head(neck, right, up, out, scale);
		// Cracks are only drawn when the camera is in front of the face, judged at a point near
		// the face plane.
		boolean faceShown = solid.camera().subtract(head.at(0.0, 0.22, 0.27)).dot(out) > 0.0;
		if (faceShown) {
			fractures(solid, glow, head, demon, time, presence, seed);
		}
		horns(opaque, glow, head, demon, time, presence, light);
	}

	// Crack strokes on the face, as {right, up} points in head coordinates.
	private static final double[][][] CRACKS = {
			{{0.112, 0.193}, {0.098, 0.156}, {0.124, 0.126}, {0.108, 0.086}, {0.136, 0.048}, {0.128, 0.006}},
			{{0.124, 0.126}, {0.172, 0.112}, {0.188, 0.070}, {0.222, 0.052}},
			{{0.108, 0.086}, {0.070, 0.062}, {0.074, 0.030}},
			{{0.150, 0.196}, {0.188, 0.168}, {0.182, 0.138}, {0.228, 0.120}},
			{{-0.114, 0.193}, {-0.130, 0.152}, {-0.106, 0.120}, {-0.140, 0.078}, {-0.118, 0.040}, {-0.150, -0.004}},
			{{-0.130, 0.152}, {-0.180, 0.140}, {-0.196, 0.102}, {-0.232, 0.092}},
			{{-0.106, 0.120}, {-0.064, 0.098}, {-0.060, 0.058}, {-0.034, 0.038}},
			{{-0.140, 0.078}, {-0.190, 0.044}, {-0.184, 0.012}},
			{{0.140, 0.242}, {0.168, 0.276}, {0.156, 0.306}, {0.196, 0.338}}};

	private static void fractures(VfxMesh solid, VfxMesh glow, Head head, int demon, double time, double fade, double seed) {
		for (int c = 0; c < CRACKS.length; c++) {
			double[][] stroke = CRACKS[c];
			// Seams breathe: the brightness pulses on a slow irregular beat,
			// and each one has its own phase so they do not flash together.
			double ember = Math.max(0.0, VfxShapes.noise(seed + c * 3.0 + time * 0.05) - 0.35);
			for (int i = 1; i < stroke.length; i++) {
				// Each stroke narrows from 0.017 to 20% of that at its end.
				double w0 = 0.017 * (1.0 - 0.80 * (i - 1) / (stroke.length - 1.0));
				double w1 = 0.017 * (1.0 - 0.80 * i / (stroke.length - 1.0));
				// The dark seam sits at depth 0.269 and the glow at 0.271, just in front of it, so
				// the glow is not hidden by the seam.
				faceStroke(solid, head, stroke[i - 1], stroke[i], w0, w1, 0.269, VfxMesh.argb(CRACK, 0.96 * fade));
				faceStroke(glow, head, stroke[i - 1], stroke[i], w0 * 0.45, w1 * 0.45, 0.271, VfxMesh.argb(demon, (ember) * fade));
			}
		}
	}

	/**
	 * A tapering quad across the face of the head between two points.
	 */
	private static void faceStroke(VfxMesh mesh, Head head, double[] from, double[] to, double widthFrom, double widthTo, double depth, int color) {
		double dr = to[0] - from[0], du = to[1] - from[1];
		double length = Math.sqrt(dr * dr + du * du);
		if (length < 1e-5) {
			return;
		}
		double nr = -du / length * 0.5;
		double nu = dr / length * 0.5;
		mesh.quad(
				head.at(from[0] + nr * widthFrom, from[1] + nu * widthFrom, depth),
				head.at(from[0] - nr * widthFrom, from[1] - nu * widthFrom, depth),
				head.at(to[0] - nr * widthTo, to[1] - nu * widthTo, depth),
				head.at(to[0] + nr * widthTo, to[1] + nu * widthTo, depth),
				color);
	}

	// The horn's centre line as {right, up, out} points from the neck, at
	// full size.
	private static final double[][] HORN = {
			{0.150, 0.420, 0.120},
			{0.300, 0.540, 0.100},
			{0.420, 0.700, -0.010},
			{0.450, 0.880, -0.120},
			{0.385, 1.030, -0.150},
			{0.285, 1.120, -0.095}};

	/** How far the horns grow out from their base. */
	private static final double HORN_SIZE = 0.52;

	private static final int KNOTS = 18;

	private static void horns(VfxMesh opaque, VfxMesh glow, Head head, int demon, double time, double presence, double light) {
		double size = HORN_SIZE * presence;
		if (size < 0.02) {
			return;
		}
		// Alternating ring sizes give the horns their ridges.
		double[] base = HORN[0];
		for (int half = 0; half < 2; half++) {
			double sign = (half == 0) ? -1.0 : 1.0;
			Vec3[] previousRing = null;
			Vec3 previous = null;
			int previousColor = 0;
			for (int s = 0; s <= 14; s++) {
				double t = s / 14.0;
				double[] p = spline(HORN, t);
				double[] q = spline(HORN, Math.min(1.0, t + 0.03));
				double[] o = spline(HORN, Math.max(0.0, t - 0.03));
				// The base stays put; the rest of the horn grows with the size.
				Vec3 center = head.at(sign * (base[0] + (p[0] - base[0]) * size), base[1] + (p[1] - base[1]) * size, base[2] + (p[2] - base[2]) * size);
				Vec3 direction = head.at(sign * q[0], q[1], q[2]).subtract(head.at(sign * o[0], o[1], o[2])).normalize();
				Vec3[] axes = VfxShapes.basis(direction);
				// Even rings are 1.12 wide and odd rings 0.90, which gives the ridges. The radius
				// reaches zero at the tip.
				double radius = 0.048 * presence * head.scale * Math.pow(1.0 - t, 0.75) * ((s % 2 == 0) ? 1.12 : 0.90);
				Vec3[] ring = new Vec3[6];
				for (int k = 0; k < 6; k++) {
					double angle = 2.0 * Math.PI * k / 6.0;
					ring[k] = center.add(axes[0].scale(Math.cos(angle) * radius)).add(axes[1].scale(Math.sin(angle) * radius));
				}
				int color = (t < 0.62)
						? mix(0x12060A, 0x7A0F1C, t / 0.62)
						: mix(0x7A0F1C, 0xF2545A, (t - 0.62) / 0.38);
				// The horns never drop below 35% of their colour in darkness.
				color = mix(0, color, 0.35 + 0.65 * light);
				if (previousRing != null) {
					for (int k = 0; k < 6; k++) {
						int n = (k + 1) % 6;
						// Each facet is darkened by its index, and odd rings a
						// little more.
						double shade = 0.05 + 0.16 * (k % 3) + (s % 2 == 0 ? 0.0 : 0.10);
						int near = VfxMesh.argb(mix(previousColor, PITCH, shade), 1.0);
						int far = VfxMesh.argb(mix(color, PITCH, shade), 1.0);
						opaque.quad(previousRing[k], previousRing[n], ring[n], ring[k], near, near, far, far);
					}
					if (t > 0.45) {
						double heat = (t - 0.45) / 0.55;
						glow.soft(previous, center, radius * 3.0 + 0.012, radius * 3.0 + 0.012, demon, 0.16 * heat * presence, 0.20 * heat * presence);
					}
				}
				previousRing = ring;
				previous = center;
				previousColor = color;
			}
			glow.puff(previous, 0.04 * head.scale, 0xFF6A5A, (0.25 + 0.20 * VfxShapes.noise(time * 0.08)) * presence);
		}
	}

	/**
	 * Pale wisps of smoke drifting up and back around the body, each with a
	 * faint glowing core.
	 */
	private static void smoke(VfxMesh solid, VfxMesh glow, Vec3 feet, Vec3 forward, Vec3 side, double height, double time, double fade, double seed) {
		for (int i = 0; i < 7; i++) {
			// Each wisp runs its own slow cycle.
			double run = time * (0.0085 + 0.0040 * VfxShapes.hash(seed + i)) + VfxShapes.hash(seed + i * 2.0);
			// turn counts the completed cycles and seeds the next shape.
			double turn = Math.floor(run);
			double cycle = run - turn;
			// Every recurring trait is seeded by the turn of the cycle, not
			// the index, so each wisp comes back different instead of looping
			// the same shape forever.
			double key = seed + i * 41.0 + turn * 7.0;
			double lean = (i % 2 == 0) ? 1.0 : -1.0;
			Vec3 start = VfxShapes.flat(feet, 0.55 + 0.40 * VfxShapes.hash(key), VfxShapes.hash(key + 1.0) * Math.PI * 2.0, height * (0.05 + 0.65 * VfxShapes.hash(key + 2.0)));
			Vec3 drift = side.scale(lean * (0.9 + VfxShapes.hash(key + 3.0))).add(0.0, 0.55 + 0.6 * VfxShapes.hash(key + 4.0), 0.0).subtract(forward.scale(0.45));
			double alive = Math.sin(Math.PI * cycle) * fade;
			Vec3 previous = null;
			double previousWidth = 0.0, previousAlpha = 0.0;
			for (int s = 0; s <= 12; s++) {
				double t = s / 12.0;
				// The wisp moves along its drift as the cycle runs.
				double along = cycle * 0.75 + t * 0.70 - 0.35;
				double curl = VfxShapes.noise(key + t * 2.8 - time * 0.045) - 0.5;
				Vec3 point = start.add(drift.scale(along)).add(forward.scale(curl * 0.30)).add(0.0, curl * 0.55 + Math.sin(t * 5.0 + time * 0.030 + i) * 0.07, 0.0);
				double body = Math.sin(Math.PI * t);
				double width = (0.06 + 0.30 * body) * (0.55 + 0.9 * VfxShapes.noise(key + s * 0.9 + time * 0.05));
				double alpha = 0.34 * body * alive;
				if (previous != null) {
					solid.soft(previous, point, previousWidth, width, 0xF0E0DE, previousAlpha, alpha);
					glow.soft(previous, point, previousWidth * 0.30, width * 0.30, 0xFFF1EC, previousAlpha * 0.55, alpha * 0.55);
				}
				previous = point;
				previousWidth = width;
				previousAlpha = alpha;
			}
		}
	}

	/**
	 * Arcs of lightning spiralling up around the body. Fork offsets and
	 * branch angles are seeded per discharge rather than re-rolled every
	 * frame, so the arc stays put while it flickers.
	 */
	private static void crackles(VfxMesh solid, VfxMesh glow, Vec3 feet, double height, int demon, double time, double fade, double seed) {
		for (int i = 0; i < 4; i++) {
			// Each discharge repeats every 44 + 5i ticks.
			double run = time / (44.0 + i * 5.0) + i * 0.27 + VfxShapes.hash(seed + i) * 0.1;
			double turn = Math.floor(run);
			double cycle = run - turn;
			// The head reaches the end of the arc at cycle 0.42. The tail starts at cycle 0.40 and
			// catches up at cycle 1, so the arc is drawn in and then eaten from its base.
			double head = 1.0 - Math.pow(1.0 - clamp(cycle / 0.42), 2.0);
			double tail = smooth((cycle - 0.40) / 0.60);
			// Fades in over the first ninth of the cycle.
			double alive = clamp(cycle * 9.0) * fade;
			// Skips a discharge whose visible span is under 0.03 or that is nearly invisible. This
			// also keeps head - tail away from zero in the division below.
			if (head - tail < 0.03 || alive <= 0.01) {
				continue;
			}
			double key = seed + i * 67.0 + turn * 13.0;
			double start = i * Math.PI * 2.0 / 4.0 + VfxShapes.hash(key) * 1.1;
			double sweep = ((i % 2 == 0) ? 1.0 : -1.0) * (0.9 + 0.8 * VfxShapes.hash(key + 1.0));
			double low = height * (0.02 + 0.22 * VfxShapes.hash(key + 2.0));
			double rise = height * (0.50 + 0.35 * VfxShapes.hash(key + 3.0));
			// Points on a fixed grid between tail and head, so the arc grows
			// and shrinks in place instead of sliding along.
			double[] at = new double[KNOTS + 2];
			int count = 0;
			at[count++] = tail;
			for (int k = 1; k < KNOTS; k++) {
				double t = k / (double) KNOTS;
				if (t > tail && t < head) {
					at[count++] = t;
				}
			}
			at[count++] = head;
			Vec3[] path = new Vec3[count];
			double[] core = new double[count];
			double[] edge = new double[count];
			for (int s = 0; s < count; s++) {
				path[s] = crackPoint(feet, at[s], start, sweep, low, rise, key, time);
				// Thickest in the middle of the visible part, and thinner
				// further up the arc.
				double along = (at[s] - tail) / (head - tail);
				double taper = Math.pow(Math.max(0.0, Math.sin(Math.PI * (0.04 + 0.92 * along))), 0.7);
				core[s] = 0.050 * taper * (1.0 - 0.45 * at[s]);
				edge[s] = core[s] * 1.75;
			}
			crackStroke(solid, glow, path, core, edge, demon, alive);

			// Two short forks peeling off the main arc.
			for (int b = 0; b < 2; b++) {
				// The forks branch at grid points 5 and 11, that is at 5/18 and 11/18 of the arc.
				double from = (5.0 + b * 6.0) / KNOTS;
				double grown = clamp((head - from) / 0.22);
				// A fork fades out as the tail passes its root, between from - 0.06 and from +
				// 0.06.
				double left = alive * (1.0 - clamp((tail - from + 0.06) / 0.12));
				if (grown <= 0.0 || left <= 0.01) {
					continue;
				}
				Vec3 root = crackPoint(feet, from, start, sweep, low, rise, key, time);
				double angle = start + sweep * from + ((b == 0) ? -0.7 : 0.7);
				Vec3 reach = new Vec3(Math.cos(angle) * 0.22, 0.14 + 0.14 * VfxShapes.hash(key + b * 9.0), Math.sin(angle) * 0.22);
				Vec3 kink = root.add(reach.scale(0.55 * grown)).add(0.0, (VfxShapes.hash(key + b * 11.0) - 0.3) * 0.12 * grown, 0.0);
				Vec3 end = root.add(reach.scale(1.25 * grown));
				double width = 0.024 * (1.0 - 0.4 * from);
				crackStroke(solid, glow, new Vec3[]{root, kink, end}, new double[]{width, width * 0.6, 0.0}, new double[]{width * 1.75, width * 1.10, 0.0}, demon, left);
			}
			// A short-lived flare at the end of the arc.
			if (cycle < 0.42) {
				glow.puff(path[count - 1], 0.07, demon, 0.55 * alive * (1.0 - cycle / 0.42));
			}
			// Embers rising off the arc as it fades.
			for (int e = 0; e < 3; e++) {
				// Embers are born at cycle 0.46, 0.59 and 0.72, and each lives for 0.24 of the
				// cycle.
				double born = 0.46 + e * 0.13;
				double age = (cycle - born) / 0.24;
				if (age <= 0.0 || age >= 1.0) {
					continue;
				}
				// Starts from where the tail of the arc was when the ember was born.
				Vec3 from = crackPoint(feet, smooth((born - 0.4) / 0.6), start, sweep, low, rise, key, time);
				Vec3 ember = from.add((VfxShapes.hash(key + e) - 0.5) * 0.2 * age, 0.28 * age, (VfxShapes.hash(key + e + 5.0) - 0.5) * 0.2 * age);
				glow.puff(ember, 0.035 * (1.0 - age) + 0.008, demon, 0.7 * (1.0 - age) * fade);
			}
		}
	}

	/** One point along a discharge: a spiral climbing the body, with jagged offsets. */
	private static Vec3 crackPoint(Vec3 feet, double t, double start, double sweep, double low, double rise, double key, double time) {
		double scaled = t * KNOTS;
		// k is capped at KNOTS - 1, so jag is asked for at most k + 1 = KNOTS. At t = 1 this gives
		// k = 17 and f = 1, which lands exactly on the last grid point.
		int k = (int) Math.min(KNOTS - 1, Math.floor(scaled));
		double f = scaled - k;
		double out = Mth.lerp(f, jag(key, k, time), jag(key, k + 1, time));
		double up = Mth.lerp(f, jag(key + 31.0, k, time), jag(key + 31.0, k + 1, time));
		double turn = Mth.lerp(f, jag(key + 77.0, k, time), jag(key + 77.0, k + 1, time));
		// The radius is smallest halfway along, so the arc hugs the body in
		// the middle and flares out at both ends.
		double radius = 0.52 + 0.34 * Math.pow(2.0 * t - 1.0, 2.0) + out * 0.8;
		return VfxShapes.flat(feet, radius, start + sweep * t + turn * 1.3, low + rise * t + up);
	}

	/**
	 * The offset at one grid point: a fixed part per discharge plus a slow
	 * writhe over time, so a held bolt moves in place.
	 */
	private static double jag(double key, int k, double time) {
		// Even grid points are jagged about twice as far as odd ones, which makes the zigzag.
		double fixed = (VfxShapes.hash(key + k * 5.3) - 0.5) * ((k % 2 == 0) ? 0.15 : 0.08);
		double writhe = (VfxShapes.noise(key + k * 0.8 + time * 0.07) - 0.5) * 0.05;
		return fixed + writhe;
	}

	/**
	 * A tapered stroke along the bolt: a dark core inside a tinted edge, with
	 * a glowing fringe around it.
	 */
	private static void crackStroke(VfxMesh solid, VfxMesh glow, Vec3[] path, double[] core, double[] edge, int demon, double alpha) {
		VfxShapes.ribbon(solid, path, edge, VfxMesh.argb(mix(demon, CRACK, 0.25), 0.85 * alpha));
		VfxShapes.ribbon(solid, path, core, VfxMesh.argb(CRACK, 0.98 * alpha));
		VfxShapes.fringe(glow, path, edge, 2.4, demon, 0.3 * alpha);
	}



	/**
	 * Feathers drifting down around the body, rocking as they fall.
	 */
	private static void fallingFeathers(VfxMesh solid, VfxMesh glow, Vec3 feet, double height, int demon, double time, double fade, double seed) {
		for (int i = 0; i < 12; i++) {
			double run = time * (0.005 + VfxShapes.hash(seed + i * 3.0) * 0.005) + VfxShapes.hash(seed + i * 5.0);
			double turn = Math.floor(run);
			double cycle = run - turn;
			// Seeded by the turn of the run: every pass down is a different
			// feather set out from a different point, never a loop.
			double angle = VfxShapes.hash(seed + i * 7.0 + turn) * Math.PI * 2.0;
			double rock = Math.sin(time * 0.085 + i * 2.0);
			// Falls from 1.8 times the height down to 0.05 above the feet.
			Vec3 pos = VfxShapes.flat(feet, 0.80 + 1.2 * VfxShapes.hash(seed + i * 11.0 + turn), angle + rock * 0.09, height * 1.8 * (1.0 - cycle) + 0.05);
			// The feather tilts with the rocking, and its face turns slowly
			// over time.
			Vec3 axis = new Vec3(Math.cos(angle) * 0.6 + rock * 0.5, 0.55 - Math.abs(rock) * 0.45, Math.sin(angle) * 0.6).normalize();
			double size = 0.11 + 0.12 * VfxShapes.hash(seed + i * 13.0);
			// Scaled by 1.8 and then capped, so the feather is fully visible for most of its fall.
			double alive = Math.min(1.0, Math.sin(Math.PI * cycle) * 1.8) * fade;
			boolean pale = (i % 5) == 0;
			Vec3 face = new Vec3(-Math.sin(angle + time * 0.02), 0.35, Math.cos(angle + time * 0.02)).normalize();
			feather(solid, pos.add(axis.scale(size)), pos.subtract(axis.scale(size)), face, size * 0.62, rock * 0.04, pale ? PALE : SHADE, pale ? ASH : PITCH, 0.95 * alive);
			if ((i % 4) == 1) {
				glow.puff(pos, size * 0.8, demon, 0.16 * alive);
			}
		}
	}

	/** Catmull-Rom interpolation through the points, u running from 0 to 1. */
	private static double[] spline(double[][] points, double u) {
		// The clamp to 0.9999 keeps the segment index below the last point, so points[i + 1] is
		// always in range. With six points and u = 1, at = 4.9995, i = 4 and next is points[5].
		// The array needs at least two points.
		double at = Math.max(0.0, Math.min(0.9999, u)) * (points.length - 1);
		int i = (int) at;
		double t = at - i;
		double[] prev = points[Math.max(0, i - 1)];
		double[] cur = points[i];
		double[] next = points[i + 1];
		double[] after = points[Math.min(points.length - 1, i + 2)];
		double[] out = new double[cur.length];
		for (int k = 0; k < cur.length; k++) {
			out[k] = 0.5 * ((2.0 * cur[k])
					+ (next[k] - prev[k]) * t
					+ (2.0 * prev[k] - 5.0 * cur[k] + 4.0 * next[k] - after[k]) * t * t
					+ (3.0 * cur[k] - prev[k] - 3.0 * next[k] + after[k]) * t * t * t);
		}
		return out;
	}

	private static double clamp(double value) {
		return Math.max(0.0, Math.min(1.0, value));
	}

	private static double smooth(double value) {
		double t = clamp(value);
		return t * t * (3.0 - 2.0 * t);
	}

	/**
	 * Gives 0 at t = 0 and 1 at t = 1, and overshoots in between: at t = 0.8 it returns about
	 * 1.046. The input is not clamped here, so callers pass clamped values.
	 */
	private static double easeOutBack(double t) {
		double back = t - 1.0;
		return 1.0 + 2.7 * back * back * back + 1.7 * back * back;
	}

	/**
	 * t is clamped, so arguments such as 0.45 + dark above 1 saturate at the end colour. The
	 * result carries no alpha, and channels are truncated.
	 */
	private static int mix(int from, int to, double t) {
		double k = clamp(t);
		int red = (int) Mth.lerp(k, from >> 16 & 0xFF, to >> 16 & 0xFF);
		int green = (int) Mth.lerp(k, from >> 8 & 0xFF, to >> 8 & 0xFF);
		int blue = (int) Mth.lerp(k, from & 0xFF, to & 0xFF);
		return red << 16 | green << 8 | blue;
	}
}
