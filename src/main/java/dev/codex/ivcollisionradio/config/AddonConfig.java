/*
 * Declares every setting for the vehicle collision and radio features as a single Forge config
 * specification, split into a "collisions" section and a "radio" section. A static initializer
 * feeds each setting's key, description, default and allowed range into one builder and then
 * freezes the result into SPEC. Other code reads the live values through the public handles, and
 * SPEC is what gets registered with Forge so a config file is created, loaded and checked against
 * these definitions. Nothing here is instance state; the class only holds static handles.
 */
package dev.codex.ivcollisionradio.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * A final holder with a private constructor, so every member is reached statically and the values
 * only exist once the static initializer has run.
 */
public final class AddonConfig {
    /**
     * The built specification. It covers only the entries defined before build() is called at the
     * end of the static block, so a new setting must be added to the builder above that call or it
     * will never reach the file.
     */
    public static final ForgeConfigSpec SPEC;

    /**
     * Each handle is final and is assigned exactly once inside the static block. The declaration
     * order here does not match the order of definition below, and only the builder order decides
     * where keys appear in the generated file.
     */
    public static final ForgeConfigSpec.BooleanValue COLLISIONS_ENABLED;
    public static final ForgeConfigSpec.BooleanValue GROUND_VEHICLES_ONLY;
    public static final ForgeConfigSpec.BooleanValue DAMAGE_ENABLED;
    /**
     * Speeds in these descriptions are given in blocks per second, while MAX_IMPULSE is described
     * in blocks per tick. At Minecraft's 20 ticks per second, the 2.5 b/s default threshold equals
     * 0.125 blocks per tick.
     */
    public static final ForgeConfigSpec.DoubleValue MIN_IMPACT_SPEED;
    public static final ForgeConfigSpec.DoubleValue DAMAGE_START_SPEED;
    public static final ForgeConfigSpec.DoubleValue DAMAGE_SCALE;
    public static final ForgeConfigSpec.DoubleValue MAX_DAMAGE_PER_HIT;
    public static final ForgeConfigSpec.DoubleValue IMPULSE_SCALE;
    public static final ForgeConfigSpec.DoubleValue MAX_IMPULSE;
    public static final ForgeConfigSpec.DoubleValue MOTION_RETENTION;
    public static final ForgeConfigSpec.DoubleValue HITBOX_CONTACT_SKIN;
    public static final ForgeConfigSpec.BooleanValue COMPACT_OUTER_HITBOX;
    public static final ForgeConfigSpec.DoubleValue OUTER_HITBOX_MARGIN;
    public static final ForgeConfigSpec.BooleanValue COLLAPSE_OUTER_HITBOX;
    public static final ForgeConfigSpec.DoubleValue OUTER_HITBOX_RADIUS;
    public static final ForgeConfigSpec.DoubleValue MAX_BODY_BOX_RADIUS;
    public static final ForgeConfigSpec.BooleanValue IGNORE_PART_SLOT_HITBOXES;
    public static final ForgeConfigSpec.BooleanValue IGNORE_ACTION_HITBOXES;
    public static final ForgeConfigSpec.BooleanValue IGNORE_DOOR_HITBOXES;
    /**
     * This is an integer setting, unlike the neighbouring doubles, so defineInRange is called with
     * int literals, which makes the builder return an IntValue.
     */
    public static final ForgeConfigSpec.IntValue SEPARATION_ITERATIONS;
    public static final ForgeConfigSpec.DoubleValue NORMAL_VELOCITY_RETENTION;
    public static final ForgeConfigSpec.DoubleValue SWEPT_COLLISION_SCALE;
    public static final ForgeConfigSpec.DoubleValue MAX_SWEPT_CONTACT_DISTANCE;
    public static final ForgeConfigSpec.DoubleValue MAX_ANTITUNNEL_CORRECTION;
    public static final ForgeConfigSpec.BooleanValue DIRECTIONAL_FORCES_ENABLED;
    public static final ForgeConfigSpec.DoubleValue LATERAL_IMPULSE_SCALE;
    public static final ForgeConfigSpec.DoubleValue FORWARD_IMPULSE_SCALE;
    public static final ForgeConfigSpec.DoubleValue YAW_IMPULSE_SCALE;
    public static final ForgeConfigSpec.DoubleValue MAX_YAW_PER_HIT;
    public static final ForgeConfigSpec.DoubleValue PIT_REAR_BIAS;
    public static final ForgeConfigSpec.IntValue RESIDUAL_FORCE_TICKS;
    public static final ForgeConfigSpec.DoubleValue RESIDUAL_FORCE_DECAY;
    public static final ForgeConfigSpec.DoubleValue SEPARATION_SCALE;
    public static final ForgeConfigSpec.DoubleValue MAX_SEPARATION;
    public static final ForgeConfigSpec.IntValue PAIR_COOLDOWN_TICKS;

    /**
     * The handles from here down are defined after builder.push("radio"), so their keys live under
     * the radio section and not under collisions.
     */
    public static final ForgeConfigSpec.BooleanValue RADIO_COMMANDS_ENABLED;
    public static final ForgeConfigSpec.DoubleValue RADIO_NEARBY_RANGE;
    public static final ForgeConfigSpec.BooleanValue DISABLE_IV_RADIO_ENTITIES;
    public static final ForgeConfigSpec.BooleanValue RADIO_COMMANDS_AS_SERVER;
    /**
     * Plain string settings created with define carry a default but no range or format check, so
     * any text a server owner enters is accepted as is.
     */
    public static final ForgeConfigSpec.ConfigValue<String> RADIO_DEFAULT_ID;
    public static final ForgeConfigSpec.ConfigValue<String> RADIO_PANEL_COMMAND;
    public static final ForgeConfigSpec.ConfigValue<String> RADIO_STOP_COMMAND;

    static {
        // A single builder collects both sections, and push/pop calls on it set the section path
        // for each key defined in between.
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        // Until the matching pop, every key below becomes "collisions.<key>", for example
        // "collisions.enabled" for the first definition.
        builder.push("collisions");
        COLLISIONS_ENABLED = builder
                .comment("Enables vehicle-to-vehicle impact handling.")
                .define("enabled", true);
        GROUND_VEHICLES_ONLY = builder
                .comment("When true, aircraft definitions are ignored by the addon collision pass.")
                .define("groundVehiclesOnly", true);
        // defineInRange stores the default together with inclusive bounds. Here 2.5 lies inside 0
        // to 100, and a loaded value outside those bounds fails Forge's validation for that entry.
        MIN_IMPACT_SPEED = builder
                .comment("Minimum relative impact speed in blocks per second before a collision response is applied.")
                .defineInRange("minImpactSpeed", 2.5D, 0.0D, 100.0D);
        IMPULSE_SCALE = builder
                .comment("Multiplier for how much velocity is reflected during an impact.")
                .defineInRange("impulseScale", 0.34D, 0.0D, 5.0D);
        // The 0.55 default is described in blocks per tick. At 20 ticks per second that is 11
        // blocks per second, well above the 2.5 b/s impact threshold.
        MAX_IMPULSE = builder
                .comment("Maximum velocity impulse applied per impact, in blocks per tick.")
                .defineInRange("maxImpulse", 0.55D, 0.0D, 5.0D);
        MOTION_RETENTION = builder
                .comment("Planar motion retained after an impact. Lower values feel heavier.")
                .defineInRange("motionRetention", 0.68D, 0.0D, 1.0D);
        HITBOX_CONTACT_SKIN = builder
                .comment("Small safety margin around vehicle hitboxes used to block contact before bodies overlap.")
                .defineInRange("hitboxContactSkin", 0.04D, 0.0D, 2.0D);
        COMPACT_OUTER_HITBOX = builder
                .comment("Shrinks or collapses the large white outer IV hitbox each tick.")
                .define("compactOuterHitbox", true);
        OUTER_HITBOX_MARGIN = builder
                .comment("Extra margin around the compacted outer hitbox, in blocks.")
                .defineInRange("outerHitboxMargin", 0.12D, 0.0D, 2.0D);
        COLLAPSE_OUTER_HITBOX = builder
                .comment("When true, the white outer IV hitbox is collapsed to a tiny center box so it cannot act as a large phantom collider.")
                .define("collapseOuterHitbox", true);
        // The lower bound of 0.01 keeps this radius from ever being configured as zero, unlike
        // most other distance settings, which accept 0.
        OUTER_HITBOX_RADIUS = builder
                .comment("Radius used when collapseOuterHitbox is true.")
                .defineInRange("outerHitboxRadius", 0.04D, 0.01D, 2.0D);
        MAX_BODY_BOX_RADIUS = builder
                .comment("Collision boxes with any radius above this are ignored by this addon as oversized outer/debug boxes.")
                .defineInRange("maxBodyBoxRadius", 8.0D, 1.0D, 64.0D);
        IGNORE_PART_SLOT_HITBOXES = builder
                .comment("Ignores vehicle part-slot boxes so exterior install/selection hitboxes do not collide with other vehicles.")
                .define("ignorePartSlotHitboxes", true);
        IGNORE_ACTION_HITBOXES = builder
                .comment("Ignores interactive action boxes, such as seats and handles, when solving vehicle-to-vehicle collisions.")
                .define("ignoreActionHitboxes", true);
        IGNORE_DOOR_HITBOXES = builder
                .comment("Ignores door-like animated collision groups so open doors do not keep a closed-door vehicle collision.")
                .define("ignoreDoorHitboxes", true);
        // The bounds are 1 to 16 with a default of 8, so at least one pass is always configured.
        SEPARATION_ITERATIONS = builder
                .comment("How many solver passes are used each tick to push overlapping vehicles apart.")
                .defineInRange("separationIterations", 8, 1, 16);
        NORMAL_VELOCITY_RETENTION = builder
                .comment("Remaining closing velocity after a hitbox block. 0 fully stops penetration, 1 keeps all velocity.")
                .defineInRange("normalVelocityRetention", 0.0D, 0.0D, 1.0D);
        SWEPT_COLLISION_SCALE = builder
                .comment("Multiplier for using this tick's movement as predictive hitbox padding against fast pass-throughs.")
                .defineInRange("sweptCollisionScale", 0.35D, 0.0D, 5.0D);
        MAX_SWEPT_CONTACT_DISTANCE = builder
                .comment("Maximum predictive hitbox padding in blocks.")
                .defineInRange("maxSweptContactDistance", 0.45D, 0.0D, 8.0D);
        MAX_ANTITUNNEL_CORRECTION = builder
                .comment("Maximum one-tick correction in blocks when two vehicles crossed through each other between ticks.")
                .defineInRange("maxAntiTunnelCorrection", 1.6D, 0.0D, 8.0D);
        DIRECTIONAL_FORCES_ENABLED = builder
                .comment("Adds directional driving effects: side hits push the car sideways and rear hits briefly accelerate it.")
                .define("directionalForcesEnabled", true);
        LATERAL_IMPULSE_SCALE = builder
                .comment("Multiplier for side pressure. Higher values make PIT-style side hits more aggressive.")
                .defineInRange("lateralImpulseScale", 0.42D, 0.0D, 5.0D);
        FORWARD_IMPULSE_SCALE = builder
                .comment("Multiplier for forward/rear pressure. Rear hits can briefly push the target forward.")
                .defineInRange("forwardImpulseScale", 0.32D, 0.0D, 5.0D);
        YAW_IMPULSE_SCALE = builder
                .comment("Multiplier for impact yaw. Higher values make rear-quarter hits rotate vehicles more.")
                .defineInRange("yawImpulseScale", 0.085D, 0.0D, 5.0D);
        // The 0 to 90 degree bound caps the described per-hit yaw change at a quarter turn. The
        // 12-degree default is far below that cap.
        MAX_YAW_PER_HIT = builder
                .comment("Maximum yaw delta in degrees applied by one hard impact.")
                .defineInRange("maxYawPerHit", 12.0D, 0.0D, 90.0D);
        PIT_REAR_BIAS = builder
                .comment("Extra yaw multiplier when the contact point is behind the vehicle center.")
                .defineInRange("pitRearBias", 1.65D, 0.0D, 10.0D);
        // Accepts 0, which per its description means directional force does not continue after the
        // hit. The upper bound is 60 ticks, about three seconds at 20 ticks per second.
        RESIDUAL_FORCE_TICKS = builder
                .comment("Ticks that directional force continues after a hard impact.")
                .defineInRange("residualForceTicks", 7, 0, 60);
        RESIDUAL_FORCE_DECAY = builder
                .comment("Per-tick decay for residual force and yaw.")
                .defineInRange("residualForceDecay", 0.68D, 0.0D, 1.0D);
        SEPARATION_SCALE = builder
                .comment("How strongly intersecting vehicles are separated after impact.")
                .defineInRange("separationScale", 1.1D, 0.0D, 2.0D);
        MAX_SEPARATION = builder
                .comment("Maximum separation movement per vehicle pair per tick.")
                .defineInRange("maxSeparation", 1.15D, 0.0D, 2.0D);
        PAIR_COOLDOWN_TICKS = builder
                .comment("Ticks before the same vehicle pair can trigger a new hard impact.")
                .defineInRange("pairCooldownTicks", 8, 0, 200);
        // The damage settings are defined last in the collisions section even though their handles
        // are declared near the top, so they appear at the end of that section in the file.
        DAMAGE_ENABLED = builder
                .comment("Enables crash damage to IV vehicles on harder impacts.")
                .define("damageEnabled", true);
        // The description ties damageScale to speed above this start value. With the defaults, a
        // 12 b/s hit is 5 b/s over 7.0, which at 1.2 points each gives 6 points, under the
        // 35-point cap of maxDamagePerHit.
        DAMAGE_START_SPEED = builder
                .comment("Relative speed in blocks per second where vehicle damage starts.")
                .defineInRange("damageStartSpeed", 7.0D, 0.0D, 100.0D);
        DAMAGE_SCALE = builder
                .comment("Damage points applied for each block per second above damageStartSpeed.")
                .defineInRange("damageScale", 1.2D, 0.0D, 100.0D);
        MAX_DAMAGE_PER_HIT = builder
                .comment("Maximum damage points per vehicle per hit.")
                .defineInRange("maxDamagePerHit", 35.0D, 0.0D, 10000.0D);
        // Closes the collisions section. Without this pop, the radio section pushed next would
        // nest as collisions.radio.
        builder.pop();

        builder.push("radio");
        RADIO_COMMANDS_ENABLED = builder
                .comment("Enables /ivradio and /autoradio commands.")
                .define("commandsEnabled", true);
        // With a range of 0 to 32 blocks, setting this to 0 is accepted by the spec.
        RADIO_NEARBY_RANGE = builder
                .comment("Range used to find a nearby vehicle when the player is not seated.")
                .defineInRange("nearbyRange", 5.0D, 0.0D, 32.0D);
        DISABLE_IV_RADIO_ENTITIES = builder
                .comment("Stops and removes Immersive Vehicles internal radio entities so vehicle radio is handled by the external panel plugin.")
                .define("disableIvRadioEntities", true);
        RADIO_COMMANDS_AS_SERVER = builder
                .comment("Executes the configured panel commands as the server console. Set false if your panel plugin requires the player as sender.")
                .define("commandsAsServer", true);
        RADIO_DEFAULT_ID = builder
                .comment("Default external radio/panel id used by /autoradio panel.")
                .define("defaultRadioId", "vehiculo");
        // The placeholder names listed in the description are part of the user-facing text only.
        // This definition does not check that the command contains any of them.
        RADIO_PANEL_COMMAND = builder
                .comment("Command executed to open/select the external radio panel. Placeholders: %player%, %player_uuid%, %vehicle_uuid%, %radio%, %x%, %y%, %z%, %world%.")
                .define("panelCommand", "radio open %radio% %player%");
        RADIO_STOP_COMMAND = builder
                .comment("Optional command executed by /autoradio off. Leave blank if your panel plugin has no stop/off command.")
                .define("stopCommand", "");
        // Returns the builder to the root so the specification ends with no section left open.
        builder.pop();

        // build() turns the collected definitions into the immutable specification. It must run
        // after every define call above, because all handles come from the same builder.
        SPEC = builder.build();
    }

    /**
     * Private and empty so the class cannot be instantiated. All access goes through the static
     * fields.
     */
    private AddonConfig() {
    }
}
