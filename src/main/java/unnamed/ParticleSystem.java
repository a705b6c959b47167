package unnamed;

/**
 * 粒子系统类，负责游戏中粒子效果的管理和渲染
 * 实现了 Scene 接口，可作为场景中的可渲染对象
 */
public final class ParticleSystem extends BaseCanvas implements Scene {

	// 屏幕尺寸相关变量
	private int height;	// 屏幕高度
	private int width;	// 屏幕宽度

	// 粒子效果范围边界
	private int offsetX;	// X轴偏移量（粒子效果左边界）
	private int offsetY;	// Y轴偏移量（粒子效果上边界）
	private int scaledWidth;	// 缩放后的宽度（粒子效果右边界）
	private int scaledHeight;	// 缩放后的高度（粒子效果下边界）

	private int groupCount;	// 粒子组数量，每组包含8个单独粒子
	private Particle[] particles;	// 粒子数组
	private int nextParticle;	// 下一个要激活的粒子索引
	private int color;	// 粒子颜色（RGB格式）

	/**
	 * 构造函数，初始化粒子系统
	 * @param screenWidth 屏幕宽度（实际上会被重新设置）
	 * @param screenHeight 屏幕高度（实际上会被重新设置）
	 */
	public ParticleSystem(int screenWidth, int screenHeight)
	{
		takesInput = false;
		// 设置默认屏幕尺寸（竖屏模式）
		this.height = 320;	// 设置屏幕高度为320
		// The constructor arguments are ignored; the area is fixed at 240x320.
		this.width = 240;		// 设置屏幕宽度为240

		// 计算粒子效果的扩展范围（比屏幕大2倍）
		this.scaledWidth = this.width * 2;
		this.scaledHeight = this.height * 2;

		// 计算偏移量，使粒子效果居中于屏幕
		this.offsetX = (width - scaledWidth) >> 1;  // 屏幕宽度减去扩展宽度，右移1位相当于除以2
		// Example: width 240, scaledWidth 480 gives offsetX -120, so spawns cover -120..359, twice
		// the screen and centred on it.
		this.offsetY = (height - scaledHeight) >> 1;  // 屏幕高度减去扩展高度，右移1位相当于除以2

		// 设置粒子随机生成的中心点（屏幕中心）
		Particle.setTarget(240 >> 1, 320 >> 1);  // 使用固定值240和320，即中心点(120, 160)

		// 设置默认粒子颜色为白色（RGB: 255, 255, 255）
		this.color = 16777215;

		// 设置默认粒子组数量，每组包含8个单独粒子
		this.groupCount = 2;

		// 创建粒子数组
		Particle[] particleArray = particles = new Particle[groupCount << 3];

		// 初始化所有粒子对象
		for(int i = 0; i < particleArray.length; i++)
		{
			// Every slot is filled up front so render() never meets a null particle.
			particleArray[i] = new Particle();
		}

		// 粒子管理
		nextParticle = 0;	// 从第一个粒子开始激活
		particles = particleArray;	// 将数组赋值给实例变量
	}

	/**
	 * 设置粒子颜色
	 * @param color RGB格式的颜色值
	 */
	public final void setColor(int color)
	{
		this.color = color;
	}

	/**
	 * 调整粒子系统的大小（粒子组数量）
	 * @param newGroupCount 新的粒子组数量，必须大于0
	 */
	public final void resize(int newGroupCount)
	{
		// 只有在新数量有效且与当前数量不同时才进行调整
		if(newGroupCount > 0 && newGroupCount != groupCount)
		{
			// 计算新的粒子总数（每组8个粒子）
			int newParticleCount = newGroupCount << 3;  // groupCount * 8

			// 创建新的粒子数组
			Particle[] newParticles = new Particle[newParticleCount];
			// The old length is read before particles is replaced; the extra-particle loop indexes
			// from it.
			int oldParticleCount = particles.length;

			// 复制现有粒子到新数组中（取较小的长度以避免越界）
			int copyCount = Math.min(newParticleCount, oldParticleCount);
			System.arraycopy(particles, 0, newParticles, 0, copyCount);

			// 创建额外的粒子对象（当新数组更大时）
			int additionalParticles = newParticleCount - oldParticleCount;
			for(int i = 0; i < additionalParticles; i++)
			{
				newParticles[oldParticleCount + i] = new Particle();
			}

			// 更新粒子系统属性
			groupCount = newGroupCount;
			particles = null;  // 帮助垃圾回收
			particles = newParticles;
			// The index is reset because the old value may lie past the end of a smaller array.
			nextParticle = 0;  // 重置激活索引
		}
	}

	/**
	 * 渲染粒子系统
	 * @param graphics 图形上下文
	 */
	public final void render(Graphics graphics)
	{
		// 缓存实例变量以提高访问效率
		int minX = offsetX;	// 左边界
		int minY = offsetY;	// 上边界
		int width = scaledWidth;	// 宽度范围
		int height = scaledHeight;	// 高度范围
		Particle[] particleArray = particles;

		// 激活新的粒子组
		for(int i = 0; i < groupCount; i++)
		{
			// 生成随机位置并激活粒子
			int randomX = minX + RandomUtil.nextInt(width);
			int randomY = minY + RandomUtil.nextInt(height);
			// Each frame recycles groupCount particles in ring order. The array length is
			// groupCount*8, so nextParticle reaches the length exactly after 8 frames and never
			// overshoots before the wrap check.
			particleArray[nextParticle++].launch(randomX, randomY);
		}

		// 如果到达数组末尾，重置索引
		if (nextParticle == particleArray.length)
		{
			nextParticle = 0;
		}

		// 设置图形上下文状态并渲染粒子
		graphics.resetClip();
		graphics.setColor(color);

		// 缓存粒子数组和屏幕尺寸以提高循环效率
		Particle[] renderParticles = particleArray;
		int particleCount = renderParticles.length;
		// These are the 240x320 screen size, not the wider spawn area, and are passed to each
		// particle for clipping.
		int screenHeight = this.height;
		int screenWidth = this.width;

		// 更新并渲染所有粒子
		for(int i = 0; i < particleCount; i++)
		{
			Particle particle = renderParticles[i];
			particle.update();	// 更新粒子状态
			particle.draw(graphics, screenWidth, screenHeight);	// 渲染粒子
		}
	}
}
