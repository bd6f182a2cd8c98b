/*
 * Marks its entity attached on construction and refreshes the entity's range sensor when placed.
 */
package app.entities;

public class StaticObject extends EntityBehavior {
	public StaticObject(final WorldEntity worldEntity) {
		super(worldEntity, true);
		worldEntity.attached = true;
	}

	@Override
	public int getTypeCode() {
		return 4;
	}

	@Override
	public void onPlace() {
		super.onPlace();
		super.owner.updateRangeSensor();
	}
}
