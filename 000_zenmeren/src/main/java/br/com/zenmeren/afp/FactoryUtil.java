package br.com.zenmeren.afp;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Fabrica de objetos: cria instancias pelo construtor sem argumentos, mesmo privado, e guarda
 * uma instancia compartilhada por classe.
 */
public final class FactoryUtil {

	private static final FactoryUtil FACTORY = new FactoryUtil();

	private final Map<Class<?>, Object> compartilhadas = new HashMap<>();

	private FactoryUtil() {
	}

	public static FactoryUtil getFactory() {
		return FACTORY;
	}

	/**
	 * @return uma nova instancia da classe
	 */
	public <T> T create(Class<T> classe) {
		try {
			Constructor<T> construtor = classe.getDeclaredConstructor();
			construtor.setAccessible(true);
			return construtor.newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Nao foi possivel criar " + classe.getName(), e);
		}
	}

	/**
	 * @return a instancia compartilhada da classe, criada no primeiro pedido
	 */
	public synchronized <T> T get(Class<T> classe) {
		return classe.cast(compartilhadas.computeIfAbsent(classe, this::create));
	}
}
