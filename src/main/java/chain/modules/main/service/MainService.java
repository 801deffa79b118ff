package chain.modules.main.service;

/**
 * Plain stand-in for the platform's main module service: the survey module only holds it.
 */
public interface MainService {
}
